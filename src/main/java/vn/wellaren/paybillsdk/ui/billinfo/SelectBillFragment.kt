/*
 * Shows the details of a queried bill and lets the user choose what to pay, then hands the payment
 * to the payment SDK and moves to the result screen. After the view is created it emits the bill
 * and its payment rule on billSubject, and render sets up one of four input modes from the action
 * it receives: a bill selection list, a free amount field, a month count field or offline fields.
 * Each mode writes the shared selectedAmount and fee, refreshes the fee and total rows and enables
 * the continue button only for a valid choice. On Continue, render emits the selected bills as a
 * WrapBills on wrapBillsSubject; a Success action opens the payment SDK, whose listener feeds
 * paymentSubject, and a PaymentResult action replaces this screen with PaybillResultFragment. The
 * fragment must be built through newInstance, and each setup method inflates its own ViewStub, so
 * it can run only once per view.
 */
package vn.wellaren.paybillsdk.ui.billinfo

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.model.Order
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.data.exception.InvalidPaymentMethodException
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.PaybillConfig
import vn.wellaren.paybillsdk.data.model.PaybillResult
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paybillsdk.data.model.RowDisplay
import vn.wellaren.paybillsdk.data.model.request.QueryBill
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse
import vn.wellaren.paybillsdk.data.type.GroupType
import vn.wellaren.paybillsdk.data.type.OfflineField
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paybillsdk.c.clicks
import vn.wellaren.paybillsdk.c.maskNumber
import vn.wellaren.paybillsdk.c.runCatchingAndLog
import vn.wellaren.paybillsdk.c.showMessageDialog
import vn.wellaren.paybillsdk.ui.BillAdapter
import vn.wellaren.paybillsdk.ui.base.BackHandler
import vn.wellaren.paybillsdk.ui.base.BaseMvpFragment
import vn.wellaren.paybillsdk.ui.base.StateRenderer
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoAction
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoReducer
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoViewState
import vn.wellaren.paybillsdk.ui.list.setUp
import vn.wellaren.paybillsdk.ui.orderstatus.PaybillResultFragment
import vn.wellaren.paybillsdk.ui.widget.ClearableEditText
import vn.wellaren.paybillsdk.ui.widget.DividerItemDecoration
import vn.wellaren.paybillsdk.ui.widget.SimpleTextWatcher
import vn.wellaren.paybillsdk.util.AmountFormatter
import vn.wellaren.paybillsdk.util.AmountRangeFilter
import vn.wellaren.paybillsdk.util.CurrencyUtils
import vn.wellaren.paybillsdk.util.DensityUtils
import vn.wellaren.paybillsdk.util.DrawableUtils
import vn.wellaren.paybillsdk.util.PaymentRangeUtils
import vn.wellaren.paybillsdk.util.ThousandSeparatorTextWatcher
import vn.wellaren.paymentsdk.OnWellarenPaymentCompleteListener
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SDKTransactionType

internal class SelectBillFragment : BaseMvpFragment<BillInfoView, BillInfoPresenter>(), BillInfoView, StateRenderer<BillInfoViewState> {
    /**
     * Read from the arguments on every access; requireNotNull throws IllegalArgumentException when
     * the key is missing or holds another type, so both getters work only after setQueryData has
     * run.
     */
    private val queryBill: QueryBill
        get() = requireNotNull(arguments?.get("py_query_bill") as? QueryBill)
    private val queryResponse: QueryBillResponse
        get() = requireNotNull(arguments?.get("py_query_response") as? QueryBillResponse)
    /**
     * Stays null until setupBillSelection runs; recalculateTotals, getSelectedBills and the click
     * handlers branch on it, so the amount and month modes never touch a list.
     */
    private var billAdapter: BillAdapter? = null
    /**
     * selectedAmount and fee are written by recalculateTotals, updateAmount and
     * updateAmountFromText, and read by updateFeeDisplay and by the Continue branch of render, so
     * the values sent are the ones last shown.
     */
    private var selectedAmount = 0.0
    private var fee = 0.0
    /**
     * Set in onViewCreated so that render can pass the root view to the setup methods; a render
     * call before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    /**
     * A PublishSubject delivers only to observers subscribed at the moment of onNext, so a
     * WrapBills emitted before the presenter subscribes is not replayed.
     */
    private val wrapBillsSubject: PublishSubject<WrapBills> = PublishSubject.create()
    private val billSubject: PublishSubject<Pair<Bill, Int>> = PublishSubject.create()
    /**
     * BehaviorSubject keeps the latest pair, so an observer that subscribes after the listener
     * fired still receives it; toSerialized makes onNext calls from different threads reach
     * observers one at a time.
     */
    private val paymentSubject: Subject<Pair<Int, ResponseObject>> =
            BehaviorSubject.create<Pair<Int, ResponseObject>>().toSerialized()

    /**
     * Lazy, so the SDK instance is read on first use rather than when the fragment is constructed.
     */
    private val paybillConfig: PaybillConfig by lazy { WellarenPaybillSDK.getInstance().paybillConfig }

    /**
     * Only result codes -1, 0 and 1 with a non-null response are forwarded to paymentSubject; any
     * other code or a null response is dropped. The field is cleared in onDestroy, after which the
     * requireNotNull in render throws.
     */
    private var paymentCompleteListener: OnWellarenPaymentCompleteListener? =
            OnWellarenPaymentCompleteListener { resultCode, responseObject ->
                if ((resultCode == -1 || resultCode == 0 || resultCode == 1)
                        && responseObject != null) {
                    paymentSubject.onNext(resultCode to responseObject)
                }
            }

    override fun onDestroy() {
        // The listener is cleared and the SDK unregistration happens before super.onDestroy, so no
        // later result reaches this fragment's subjects.
        this.paymentCompleteListener = null
        WellarenPaymentSDK.unregisterOnPaymentCompleteListener()
        super.onDestroy()
    }

    /**
     * queryBill and queryResponse come from the arguments newInstance sets, so a fragment the
     * system recreates reads them too.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view

        val highlightColor = DrawableUtils.getHighlightColor(requireContext())
        // The ripple color is the theme highlight darkened by a factor of 0.2f, and it is passed
        // to createRippleBackground together with the highlight and the disabled color.
        val rippleColor = DrawableUtils.darken(highlightColor, 0.2f)
        val disabledColor = DrawableUtils.getColor(requireContext(), R.color.colorDisabled)

        requireView().findViewById<WellarenButton>(R.id.button_continue)
                .setBackgroundDrawable(
                        DrawableUtils.createRippleBackground(
                                requireContext(),
                                highlightColor,
                                rippleColor,
                                disabledColor
                        )
                )

        // The customer id is passed through maskNumber only when the provider's isMaskCustomerId
        // flag is set; otherwise it is shown as entered.
        val customerId = queryBill.provider.isMaskCustomerId
                .let { if (it) maskNumber(queryBill.customerId) else queryBill.customerId }

        // A mutable ArrayList lets rows be appended after it is built; the final order is service,
        // provider, customer id, the optional extra field, then any rows the query response
        // supplies.
        val rows = ArrayList(listOf(
                RowDisplay(getString(R.string.service), queryBill.service.serviceName),
                RowDisplay(getString(R.string.provider), queryBill.provider.providerName),
                RowDisplay(queryBill.customerIdTitle, customerId)
        ))

        // The extra field row is added only when its title is neither null nor empty.
        if (!TextUtils.isEmpty(queryBill.extraFieldTitle)) {
            rows.add(RowDisplay(queryBill.extraFieldTitle, queryBill.extraField))
        }

        queryResponse.billInfoDisplay?.rowDisplays?.let {
            rows.addAll(it)
        }

        // setUp binds each RowDisplay to the title and content views of the item layout; the empty
        // trailing lambda adds no behaviour.
        requireView().findViewById<RecyclerView>(R.id.rvBillInfo).apply {
            setUp(rows, R.layout.paybill_item_bill_info, { itemView, row ->
                val title = itemView.findViewById<TextView>(R.id.title)
                val content = itemView.findViewById<TextView>(R.id.content)
                title.text = row.title
                content.text = row.value
            }, {})
            addItemDecoration(DividerItemDecoration(view.context))
        }

        val bill: Bill
        val paymentRule: Int
        // An offline response or a provider that is not online gets an empty Bill with rule 10.
        // Otherwise the first bill and the response rule are used, and the !! and [0] throw when
        // bills is null or empty or paymentRule is null.
        if (queryResponse.isOffline || !queryBill.provider.isOnline) {
            bill = Bill()
            paymentRule = 10
        } else {
            bill = queryResponse.bills!![0]
            paymentRule = queryResponse.paymentRule!!
        }
        // The emission runs 150 ms later on the view's handler; because billSubject is a
        // PublishSubject, an observer that has not subscribed by then never receives this pair.
        view.postDelayed({
            billSubject.onNext(bill to paymentRule)
        }, 150L)
    }

    /**
     * Does anything only when the first bill's providerId equals "HTVCPMH" while ignoring case;
     * for every other provider, and when there are no bills, the screen is left as it is.
     */
    private fun setupMonthInput() {
        runCatchingAndLog {
            val bill: Bill? = queryResponse.bills?.get(0)
            if (bill != null && bill.providerId.equals("HTVCPMH", true)) {
                // view stub
                requireView().findViewById<ViewStub>(R.id.view_stub_bill_money).inflate()

                requireView().findViewById<WellarenTextView>(R.id.tvAction)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.paybill_ic_amount_money_wrapped, 0, 0, 0
                        )
                requireView().findViewById<WellarenTextView>(R.id.tvAction)
                        .setText(getString(R.string.text_month_input))

                // ======= Bill Money =======
                if (bill.moneyAmount != 0.0) {
                    requireView().findViewById<LinearLayout>(R.id.layout_money_repayment)
                            .visible()

                    requireView().findViewById<WellarenTextView>(R.id.text_money_repayment)
                            .setText(getString(R.string.text_month))
                    requireView().findViewById<WellarenTextView>(R.id.edit_money_repayment)
                            .setText(CurrencyUtils.format(bill.moneyAmount))
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_money_repayment)
                            .gone()
                }
                val paymentRange = bill.paymentRange
                // The range is used as an inclusive (min, max) month count by updateAmount and by
                // the input filter below.
                val monthRange = PaymentRangeUtils.parseRange(paymentRange)

                requireView()
                        .findViewById<WellarenTextView>(R.id.text_money_month)
                        .setText(getString(R.string.text_number_of_month))

                val editMoney = requireView()
                        .findViewById<ClearableEditText>(R.id.edit_money)

                // The inflated layout holds both edit_money and edit_month; month mode hides the
                // money field and shows the month field, and setupAmountInput does the opposite.
                editMoney.gone()

                val monthAmount = requireView()
                        .findViewById<vn.wellaren.core.widget.ClearableEditText>(R.id.edit_month)

                monthAmount.visible()

                monthAmount.setText(bill.monthAmount.toString())
                setupFocusSelection(monthAmount)

                // Computed once for the prefilled value before the watcher is attached. For
                // example, with monthAmount 3, moneyAmount 100000.0 and range (1, 12),
                // selectedAmount becomes 300000.0 and the button is enabled.
                updateAmount(bill.monthAmount, bill.moneyAmount, monthRange)

                monthAmount.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        // Empty text counts as 0, which disables the button whenever the minimum
                        // is above 0; otherwise dots and spaces are removed before toInt, so "1 2"
                        // becomes 12.
                        updateAmount(
                                if (TextUtils.isEmpty(s.toString())) 0
                                else s.toString().trim()
                                        .replace(".", "")
                                        .replace(" ", "")
                                        .toInt(),
                                bill.moneyAmount,
                                monthRange
                        )
                    }
                })

                if (!paymentRange.isNullOrEmpty()) {
                    requireView().findViewById<WellarenTextView>(R.id.text_payment_range)
                            .visible()
                    requireView().findViewById<WellarenTextView>(R.id.text_payment_range)
                            .setText(getString(R.string.text_month_range, monthRange.first, monthRange.second))

                    requireView().findViewById<WellarenTextView>(R.id.edit_money_repayment)
                            .hint = getString(R.string.text_month_range, monthRange.first, monthRange.second)

                    // restrict the input to the allowed month range
                    monthAmount.filters = arrayOf<InputFilter>(AmountRangeFilter(monthRange.first.toDouble(), monthRange.second.toDouble()))

                } else {
                    requireView().findViewById<WellarenTextView>(R.id.text_payment_range).gone()
                }
            }
        }
    }

    // ============= Calculate fee and Change total txt ==========
    private fun updateFeeDisplay() {

        // update fee
        if (fee != 0.0) {
            // The fee row is shown only for a non-zero fee; the total always shows fee plus
            // selectedAmount, so a fee of 5000.0 and an amount of 300000.0 display as the
            // formatted 305000.0.
            requireView().findViewById<LinearLayout>(R.id.layout_fee)
                    .visible()

            requireView().findViewById<WellarenTextView>(R.id.text_fee)
                    .setText(CurrencyUtils.format(fee))
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_fee)
                    .gone()
        }
        // update total amount
        requireView().findViewById<WellarenTextView>(R.id.text_estimated_amount)
                .setText(CurrencyUtils.format(fee + selectedAmount))
    }

    // sums the selected bills and recalculates the fee
    private fun recalculateTotals() {
        // Reset first because the loops below add to it. With an adapter, the fee comes from the
        // checked bills and the amount sums the checked positions. Without one, every bill in the
        // response counts, and a null list leaves the amount at 0.0.
        selectedAmount = 0.0
        if (billAdapter != null) {
            fee = queryResponse.calculateFee(billAdapter!!.checkedBills)
            (0 until billAdapter!!.itemCount).filter(billAdapter!!::isChecked).forEach {
                selectedAmount += billAdapter!!.getBill(it).moneyAmount
            }
        } else {
            fee = queryResponse.calculateFee(queryResponse.bills)
            queryResponse.bills?.let { list ->
                list.forEach {
                    selectedAmount += it.moneyAmount
                }
            }
        }
        updateFeeDisplay()
    }

    // payment rules 1-4 pay the bills picked in the list, 5 pays all bills, 10 pays a bill entered offline
    private fun getSelectedBills(): List<Bill> {
        val list = ArrayList<Bill>()
        val paymentRule = queryResponse.paymentRule
        if (paymentRule == 1
                || paymentRule == 3
                || paymentRule == 2) {
            if (billAdapter != null) {
                // A null selectedBills becomes an empty list, which callers treat as nothing to
                // pay.
                val bills = billAdapter!!.selectedBills ?: return ArrayList()
                return bills
            }
        } else if (paymentRule == 4) {
            if (billAdapter != null) {
                val bills = billAdapter!!.selectedBills ?: return ArrayList()
                return bills
            }
        } else if (paymentRule == 6) {

        } else if (paymentRule == 5) {
            return queryResponse.bills!!
        } else if (paymentRule == 10) {
            list.add(buildOfflineBill())
        }
        return list
    }

    /**
     * builds an offline bill with the total amount entered by users.
     * @return [Bill]
     */
    private fun buildOfflineBill(): Bill {
        // Empty text gives 0.0; any other text is parsed by AmountFormatter.parseAmount. The bill
        // carries the query's service, provider and customer id with a fee of 0.0.
        val inputAmount = requireView().findViewById<WellarenTextView>(R.id.tv_offline_money)
                .text.toString().trim()
        val totalAmount = if (TextUtils.isEmpty(inputAmount)) 0.0 else AmountFormatter.parseAmount(inputAmount)

        val serviceId = queryBill.service.serviceId
        val serviceName = queryBill.service.serviceName
        val providerId = queryBill.provider.providerId
        val providerName = queryBill.provider.providerName
        val customerId = queryBill.customerId

        return Bill(customerId = customerId, moneyAmount = totalAmount, paymentFee = 0.0,
                providerId = providerId, providerName = providerName,
                serviceId = serviceId, serviceName = serviceName)
    }

    /**
     * Starts from the methods in the provider's merged payment setting. For each bill that has a
     * restrictPaymentMethod, the list is passed through apiService.filterPaymentMethods together
     * with that restriction; bills with a null restriction are skipped.
     */
    private fun filterPaymentMethods(bills: List<Bill>): List<PaymentMethod> {
        val rule = queryBill.provider
        val setting = PaymentRangeUtils.mergeSettings(rule.paymentSetting)
        val apiService = WellarenPaybillSDK.getInstance().apiService

        var methodSupport = getPaymentMethods(setting.methodSupport)

        bills.forEach {
            val restriction = it.restrictPaymentMethod ?: return@forEach
            val paymentMethods = getPaymentMethods(restriction)
            methodSupport = apiService.filterPaymentMethods(methodSupport, paymentMethods)
        }

        // When the config carries a non-empty payment token id, the list is filtered once more
        // against PaymentMethod.from(16). An empty result leads render to show
        // InvalidPaymentMethodException.
        if (!paybillConfig.tokenWrapper?.paymentTokenId.isNullOrEmpty()) {
            methodSupport = apiService.filterPaymentMethods(methodSupport, listOf(PaymentMethod.from(16)))
        }
        return methodSupport
    }

    private fun updateAmount(billCount: Int, billAmount: Double, range: android.util.Pair<Int, Int>) {
        // The amount is the month count times the per-month amount; the fee is recomputed from it,
        // and the button is enabled only when the count lies inside the inclusive range, so 0
        // months with range (1, 12) disables it.
        selectedAmount = (billCount * billAmount)
        fee = queryResponse.calculateFee(selectedAmount)
        updateFeeDisplay()
        with(requireView().findViewById<WellarenButton>(R.id.button_continue)) {
            isEnabled = range.first <= billCount && billCount <= range.second
        }

    }

    private fun setupAmountInput(view: View) {
        // view stub
        requireView().findViewById<ViewStub>(R.id.view_stub_bill_money).inflate()

        requireView().findViewById<WellarenTextView>(R.id.tvAction)
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.paybill_ic_amount_money_wrapped, 0, 0, 0
                )
        requireView().findViewById<WellarenTextView>(R.id.tvAction)
                .setText(getString(R.string.text_money_input))
        // ======= Bill Money =======
        runCatchingAndLog {
            val bill: Bill? = queryResponse.bills?.get(0)
            if (bill != null && bill.moneyAmount != 0.0) {
                requireView().findViewById<LinearLayout>(R.id.layout_money_repayment).visible()
                requireView().findViewById<WellarenTextView>(R.id.text_money_repayment).setText(
                        getString(R.string.text_amount)
                )
                requireView().findViewById<WellarenTextView>(R.id.edit_money_repayment).setText(
                        CurrencyUtils.format(bill.moneyAmount)
                )
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_money_repayment).gone()
            }

            // A non-zero referAmount from the config takes precedence over the first bill's
            // moneyAmount for the prefilled value. The value is null only when referAmount is 0.0
            // and there is no first bill, and then the !! below throws.
            val referAmount = WellarenPaybillSDK.getInstance().paybillConfig.referAmount
            val billMoneyAmount = if (referAmount != 0.0) referAmount else bill?.moneyAmount
            // Bounds are computed from the bill's range text together with the provider's payment
            // setting, and updateAmountFromText uses them as an inclusive (min, max) amount.
            val range = PaymentRangeUtils.computeBounds(bill?.paymentRange, queryBill.provider.paymentSetting)

            requireView().findViewById<ClearableEditText>(R.id.edit_money).visible()
            requireView().findViewById<vn.wellaren.core.widget.ClearableEditText>(R.id.edit_month).gone()
            val editMoney = requireView().findViewById<ClearableEditText>(R.id.edit_money)
            editMoney.setText(AmountFormatter.formatAmount(billMoneyAmount!!))
            setupFocusSelection(editMoney)
            // Evaluates the prefilled text before any watcher is attached, so the button and the
            // totals match the starting amount.
            updateAmountFromText(editMoney.text.toString(), range)
            // The separator watcher is added before the parsing watcher, so on each edit it runs
            // first and the parser sees the text after formatting.
            editMoney.addTextChangedListener(ThousandSeparatorTextWatcher(editMoney))
            editMoney.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    updateAmountFromText(s.toString(), range)
                }
            })
            val paymentRange = bill?.paymentRange
            // The range line and the hint appear only when the bill has range text; otherwise the
            // range line is hidden.
            if (!TextUtils.isEmpty(paymentRange)) {
                requireView().findViewById<WellarenTextView>(R.id.text_payment_range).visible()
                requireView().findViewById<WellarenTextView>(R.id.text_payment_range)
                        .setText(PaymentRangeUtils.formatRange(paymentRange, queryBill.provider.paymentSetting))
                requireView().findViewById<WellarenTextView>(R.id.edit_money_repayment).hint =
                        PaymentRangeUtils.formatRange(paymentRange, queryBill.provider.paymentSetting)
            } else {
                requireView().findViewById<WellarenTextView>(R.id.text_payment_range).gone()
            }
        }
    }

    /**
     * The mode comes from the SelectItem action and decides how a tap changes the checks. Modes -1
     * and 10, and any unlisted mode, toggle only the tapped box; 1 and 6 set every bill to the
     * opposite of the tapped box; 2 calls setCheckedUpTo; 3 sets one item; 4 selects only the
     * tapped one.
     */
    private fun setupBillSelection(view: View, mode: Int) {
        // view stubs
        requireView().findViewById<ViewStub>(R.id.view_stub_bill_selection).inflate()

        requireView().findViewById<WellarenTextView>(R.id.tvAction)
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.paybill_ic_select_bill_wrapped, 0, 0, 0
                )
        requireView().findViewById<WellarenTextView>(R.id.tvAction)
                .setText(getString(R.string.select_bill))

        // The listener acts only when the new state differs from what the adapter reports. A user
        // tap therefore applies to every bill, while the programmatic update after an item click
        // leaves the bills untouched.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_all)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (billAdapter != null && isChecked != billAdapter!!.isAllChecked()) {
                        billAdapter!!.setAllChecked(requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_all).isChecked)
                        recalculateTotals()
                        requireView().findViewById<WellarenButton>(R.id.button_continue).isEnabled =
                                billAdapter!!.hasAnyChecked()
                    }
                }

        val onItemClickListener = object : BillAdapter.OnItemClickListener {
            override fun onItemClicked(itemView: AppCompatCheckBox, position: Int) {
                when (mode) {
                    -1, 10 -> itemView.isChecked = !itemView.isChecked
                    1 -> {
                        if (billAdapter != null) {
                            billAdapter!!.setAllChecked(!itemView.isChecked)
                        }
                    }
                    2 -> {
                        if (billAdapter != null) {
                            billAdapter!!.setCheckedUpTo(!itemView.isChecked, position) }
                    }
                    3 -> {
                        if (billAdapter != null) {
                            billAdapter!!.setItemCheckedAndNotify(position, !itemView.isChecked)
                        }
                    }
                    4 -> {
                        if (billAdapter != null) {
                            billAdapter!!.selectOnly(position)
                        }
                    }
                    6 -> {
                        if (billAdapter != null) {
                            billAdapter!!.setAllChecked(!itemView.isChecked)
                        }
                    }
                    else -> itemView.isChecked = !itemView.isChecked
                }
                // Setting checkbox_all.isChecked in code also calls its OnCheckedChangeListener
                // when the state actually changes; the box then agrees with the bills, so the
                // listener leaves them as they are.
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_all).isChecked =
                        billAdapter != null && billAdapter!!.isAllChecked()
                recalculateTotals()
                requireView().findViewById<WellarenButton>(R.id.button_continue).isEnabled =
                        billAdapter != null && billAdapter!!.hasAnyChecked()
            }
        }

        billAdapter = BillAdapter(mode, onItemClickListener)
        view.findViewById<RecyclerView>(R.id.rvBillSelection).apply {
            hasFixedSize()
            adapter = billAdapter
            layoutManager = LinearLayoutManager(activity)

            val params = layoutParams
            // The list is sized to 42 dp per bill, converted to pixels, times the number of bills,
            // so every row fits without scrolling; for example 3 bills at 2.0 density give 84 px
            // each, 252 px in total.
            params.height = DensityUtils.dpToPx(42, this@SelectBillFragment.resources.displayMetrics) *
                    queryResponse.bills!!.size
            if (billAdapter != null) {
                billAdapter!!.setBills(queryResponse.bills)
            }

            // Mode 4 hides select-all because only one bill can be picked, and it taps the first
            // row so that one bill starts selected.
            if (mode == 4) {
                requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_all).gone()
                if (!queryResponse.bills!!.isEmpty()) {
                    // selects the first bill once the list is laid out
                    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        // Runs before the first draw after layout, when row 0 may already have a
                        // view holder; if it does not, the ?. skips the click. The listener
                        // removes itself so the click happens once, and returning true lets the
                        // draw go ahead.
                        override fun onPreDraw(): Boolean {
                            findViewHolderForAdapterPosition(0)?.itemView?.performClick()
                            viewTreeObserver.removeOnPreDrawListener(this)
                            return true
                        }
                    })
                }
            }

            val textRequireLatest = requireView().findViewById<WellarenTextView>(R.id.tvRequireOldestBill)
            // The oldest-bill notice is shown only in mode 2 and hidden in every other mode.
            if (mode == 2) {
                textRequireLatest.visible()
            } else {
                textRequireLatest.gone()
            }
        }
        // Sets the totals and the button from the adapter's initial checks, before any tap.
        recalculateTotals()
        requireView().findViewById<WellarenButton>(R.id.button_continue).isEnabled =
                billAdapter != null && billAdapter!!.hasAnyChecked()
    }

    private fun setupFocusSelection(amountInput: EditText) {
        // re-setting the text moves the cursor to its end when the field gains focus
        amountInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val text = amountInput.text.toString()
                // Clearing and appending both fire the text watchers, so the amount is first
                // recomputed from empty text and then from the full text.
                amountInput.setText("")
                amountInput.append(text)
            }
        }
    }

    /**
     * Empty text counts as 0.0. The bounds are inclusive, so 20000.0 with bounds (10000.0,
     * 5000000.0) enables the button, and empty text disables it unless the minimum is 0.0 or
     * below.
     */
    private fun updateAmountFromText(inputAmount: String, range: android.util.Pair<Double, Double>) {
        val amount = if (TextUtils.isEmpty(inputAmount)) 0.0 else AmountFormatter.parseAmount(inputAmount)
        selectedAmount = amount
        fee = queryResponse.calculateFee(amount)
        updateFeeDisplay()
        requireView().findViewById<WellarenButton>(R.id.button_continue).isEnabled =
                range.first <= selectedAmount && selectedAmount <= range.second
    }

    private fun setQueryData(queryBill: QueryBill, queryResponse: QueryBillResponse) {
        // Replaces the whole arguments bundle; the keys must match the ones the queryBill and
        // queryResponse getters read. Setting arguments on a fragment that is already added and
        // whose state is saved throws IllegalStateException, which is why it is called only from
        // newInstance.
        arguments = Bundle().apply {
            putParcelable("py_query_bill", queryBill)
            putParcelable("py_query_response", queryResponse)
        }
    }

    private fun getPaymentMethods(methodSupport: Int): List<PaymentMethod> {
        return PaymentMethod.get(methodSupport)
    }

    private fun setupOfflineFields(view: View) {
        // view stubs
        requireView().findViewById<ViewStub>(R.id.view_stub_bill_offline).inflate()

        // The provider's required-field mask is turned into fields; each field is mapped to its
        // layout id, fields with no layout map to null and are skipped, and only the mapped
        // layouts are made visible. Nothing is hidden here.
        val offlineFields = OfflineField.fromMask(queryBill.provider.offlineRequiredFields)

        val optionVisibilities = offlineFields.map {
            val options = when (it) {
                OfflineField.OFFLINE_FULL_NAME -> R.id.layout_offline_name
                OfflineField.OFFLINE_PHONE_NUMBER -> R.id.layout_offline_phone
                OfflineField.OFFLINE_ADDRESS -> R.id.layout_offline_address
                OfflineField.OFFLINE_PERIOD -> R.id.layout_offline_period
                OfflineField.OFFLINE_MONEY -> R.id.layout_offline_money
                OfflineField.OFFLINE_CHECKBOX -> R.id.layout_offline_owner_card
                OfflineField.OFFLINE_ID_CARD -> R.id.layout_offline_id_card
                else -> return@map null
            }
            options
        }
        optionVisibilities.forEach {
            if (it != null) {
                val layout = requireView().findViewById<ViewGroup>(it)
                layout.visible()
            }
        }
    }

    override fun render(action: BackHandler,
                        state: BillInfoViewState) {
        when (action) {
            BillInfoAction.Continue -> {
                // Packs the current selection, 0.0, the fee and selectedAmount from the latest
                // recalculation; getSelectedBills runs now, so later changes are not included.
                val wrapBills = WrapBills(
                        getSelectedBills(),
                        0.0,
                        fee,
                        selectedAmount
                )
                wrapBillsSubject.onNext(wrapBills)
            }
            is BillInfoAction.SelectItem -> {
                setupBillSelection(mView, action.value)
            }
            BillInfoAction.OfflineInput -> {
                setupOfflineFields(mView)
            }
            BillInfoAction.AmountInput -> {
                setupAmountInput(mView)
            }
            BillInfoAction.RuleUnknown -> {
                setupMonthInput()
            }
            is BillInfoAction.Success -> {
                val code = action.resultCode
                // A Success without a paybill wrapper shows the default error message and ends
                // render.
                val paybill = action.paybillWrapper ?: run {
                    showMessageDialog(getString(R.string.message_error_default))
                    return
                }
                when (code) {
                    // Code 0 builds an Order from the paybill checksum, order info and total, then
                    // filters payment methods against the bills selected at this moment.
                    0 -> {
                        val order = Order(paybill.checksum, paybill.orderInfo, paybill.totalAmount)
                        val methods = filterPaymentMethods(getSelectedBills())
                        if (methods.isEmpty()) {
                            showMessageDialog(throwable = InvalidPaymentMethodException())
                        } else {
                            val option = PaymentOption.newBuilder()
                                    .withLanguage(paybillConfig.language)
                                    .withCustomerEmail(paybillConfig.customerEmail)
                                    .withCustomerPhone(paybillConfig.customerPhone)
                                    .withStyleResId(paybillConfig.themeResId)
                                    .withItemCode(paybill.itemCode)
                                    .withUserId(paybillConfig.userId)
                                    .withAuthToken(paybillConfig.authToken)
                                    .withPaymentToken(paybillConfig.tokenWrapper)
                                    .withSupportedPaymentMethods(methods)
                                    .withSDKTransactionType(SDKTransactionType.PAYBILL)
                                    .withShopId(paybill.shopId)
                                    .build()
                            // The cast throws when the host is not an AppCompatActivity, and
                            // requireNotNull throws once onDestroy has cleared the listener; a
                            // result passed to the listener later reaches paymentSubject.
                            val appCompatActivity = activity as AppCompatActivity
                            val listener = requireNotNull(this.paymentCompleteListener)
                            WellarenPaymentSDK.selectMethod(appCompatActivity, order, option, listener)
                        }
                    }
                    // Code 10501 finishes the SDK with a SUCCESS group, an empty message and a
                    // result built without the payment gateway; every other code is ignored.
                    10501 -> {
                        val paybillResult = PaybillResult.createWithNonPaymentGateway(paybill)
                        WellarenPaybillSDK.finish(this, PaybillResultResponse.create(
                                GroupType.SUCCESS, code, "",
                                paybillResult))
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            is BillInfoAction.Failure -> {
                showMessageDialog(getString(R.string.wellaren), action.error)
            }
            is BillInfoAction.PaymentResult -> {
                Log.e("BillInfoFragment", "replaceFragment")
                // Needs state.paybillWrapper and the query's service, provider and customer id to
                // be non-null, otherwise requireNotNull throws; the result pair's code and
                // response go to the new fragment, which is pushed onto the back stack.
                val fragment = PaybillResultFragment.newInstance(
                        requireNotNull(state.paybillWrapper).orderId,
                        requireNotNull(queryBill.service.serviceName),
                        requireNotNull(queryBill.provider.providerName),
                        requireNotNull(queryBill.customerId),
                        requireNotNull(CurrencyUtils.format(state.paybillWrapper.totalAmount)),
                        state.paybillWrapper,
                        action.paymentResponse.first,
                        action.paymentResponse.second)
                replaceFragment(fragment, addToBackStack = true)
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun getBillSelections(): Observable<Pair<Bill, Int>> {
        // Returned as the subject itself, whereas getPaymentResult wraps its subject with hide()
        // so callers cannot cast it back and emit into it.
        return billSubject
    }

    override fun getPaymentResult(): Observable<Pair<Int, ResponseObject>> {
        return paymentSubject.hide()
    }

    override fun getPayRequests(): Observable<WrapBills> {
        return wrapBillsSubject
    }

    override fun getContinueClicks(): Observable<Boolean> {
        // Uses requireView, so it works only once the view exists, and each call looks the button
        // up again.
        return requireView().findViewById<WellarenButton>(R.id.button_continue).clicks()
    }

    override fun createPresenter(): BillInfoPresenter {
        // The interactor is built on the SDK's shared apiService, and the progress service comes
        // from the host activity.
        return BillInfoPresenter(
                BillInfoInteractor(WellarenPaybillSDK.getInstance().apiService),
                BillInfoReducer(),
                homeActivity.progressService()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.paybill_fragment_select_bill
    }

    override fun getSubtitleResId(): Int {
        return R.string.bill_info
    }

    override fun getTitleResId(): Int {
        return R.string.bill_payment
    }

    override fun showState(state: BillInfoViewState) {

    }

    companion object Factory {
        /**
         * Creating the fragment through this factory is what puts the query data into its
         * arguments, which every getter and onViewCreated depend on.
         */
        fun newInstance(bill: QueryBill, queryResponse: QueryBillResponse): SelectBillFragment {
            val fragment = SelectBillFragment()
            fragment.setQueryData(bill, queryResponse)
            return fragment
        }
    }

}
