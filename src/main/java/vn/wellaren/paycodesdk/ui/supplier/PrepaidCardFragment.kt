/*
 * Runs a prepaid card purchase screen as the view half of an MVP pair with SupplierPresenter. The
 * presenter pushes suppliers, errors and order wrappers into the fragment through the SupplierView
 * callbacks. Choosing a supplier fills the face value list, and quantity and email edits recompute
 * the estimated amount and whether the next button is enabled. Pressing next validates the input
 * and hands the order to the presenter; the wrapper that comes back is either returned to the host
 * at once or passed to the payment SDK. The wrapper is kept in wrapperData between showResult and
 * onPaymentComplete, so those calls must come in that order.
 */
package vn.wellaren.paycodesdk.ui.supplier

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.wellaren.core.widget.ClearableEditText
import vn.wellaren.core.widget.MultiStateView
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenErrorTextLayout
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.BasePresenter
import vn.wellaren.paycodesdk.base.MvpFragment
import vn.wellaren.paycodesdk.base.WellarenActivity
import vn.wellaren.paycodesdk.common.helper.SpacingItemDecoration
import vn.wellaren.paycodesdk.common.ui.setOnTextChanged
import vn.wellaren.paycodesdk.common.ui.showMessageDialog
import vn.wellaren.paycodesdk.common.util.CurrencyUtils
import vn.wellaren.core.util.Ln
import vn.wellaren.paycodesdk.data.exception.WellarenException
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.CardPriceItem
import vn.wellaren.paycodesdk.data.model.CardTypeItem
import vn.wellaren.paycodesdk.data.model.PaycodeResult
import vn.wellaren.paycodesdk.data.service.Validator
import vn.wellaren.paycodesdk.data.type.CodeType
import vn.wellaren.paycodesdk.data.type.GroupType
import vn.wellaren.paycodesdk.data.type.ServerCode
import vn.wellaren.paycodesdk.ui.PaycodeSdkActivity
import vn.wellaren.paycodesdk.ui.result.PrepaidResultFragment
import vn.wellaren.paycodesdk.ui.widget.WellarenQuantityView
import vn.wellaren.paymentsdk.OnWellarenPaymentCompleteListener
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SDKTransactionType

/**
 * Screen for buying prepaid cards: the user picks a supplier, a face value, a quantity and a
 * receipt email, then pays through WellarenPaymentSDK, which reports back through onPaymentComplete.
 */
internal class PrepaidCardFragment : MvpFragment<SupplierView, SupplierPresenter>(), SupplierView, OnWellarenPaymentCompleteListener {
    /**
     * Does nothing when the host activity is not a WellarenActivity, because the safe cast yields
     * null.
     */
    private fun showFragment(fragment: Fragment) {
        (activity as? WellarenActivity)?.replaceFragment(fragment, true)
    }

    private val validator = WellarenPaycodeSDK.getInstance().validator

    /**
     * Set to false at the end of the first onViewCreated, so suppliers are requested only once per
     * fragment instance; later view recreations reuse the lazily built dialog and adapter, which
     * outlive the view.
     */
    private var firstLoad = true

    /**
     * Written in showResult and read in onPaymentComplete; reading it before any showResult throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wrapperData: WrapperPaycodeResponse

    /**
     * Built on first use. Picking a supplier dismisses the dialog and refills the screen through
     * renderSupplier, and the dialog adapter's selection is what the next button and the result
     * screen later read.
     */
    private val supplierDialog: SupplierDialog by lazy {
        val dialog = SupplierDialog()
        dialog.adapter.onItemClick = { item ->
            dialog.dismissAllowingStateLoss()
            renderSupplier(item)
        }
        dialog
    }

    /**
     * Starts empty and is filled by renderSupplier; tapping a face value recomputes the estimate
     * and the button state.
     */
    private val faceValueAdapter: PrepaidCardAdapter by lazy {
        val list = ArrayList<CardPriceItem>()
        val adapter = PrepaidCardAdapter(list)
        adapter.onItemClick = { updateEstimatedAmount() }
        adapter
    }

    /**
     * Throws IllegalArgumentException when the supplier has no price list; a missing code type
     * falls back to CodeType.TYPE_DEFAULT.
     */
    private fun renderSupplier(supplier: CardTypeItem) {
        val priceItems = requireNotNull(supplier.cardPriceList)
        val codeType = supplier.codeType ?: CodeType.TYPE_DEFAULT
        faceValueAdapter.updateItems(priceItems, codeType)

        supplierDialog.selectSupplier(supplier)
        // The logo loads asynchronously on the main dispatcher as a child of presenter.job, so
        // cancelling that job drops a pending load; a null bitmap shows the placeholder instead.
        CoroutineScope(Dispatchers.Main + presenter.job).launch {
            val imageService = WellarenPaycodeSDK.getInstance().imageService
            val logo = imageService.loadImage(supplier.logoUrl.toString())
            if (logo != null) {
                view!!.findViewById<WellarenImageView>(R.id.iv_supplier).setImageBitmap(logo)
            } else {
                view!!.findViewById<WellarenImageView>(R.id.iv_supplier)
                    .setImageResource(R.drawable.pc_icon_placeholder)
            }
        }
        view!!.findViewById<WellarenTextView>(R.id.tv_supplier).text = supplier.cardTypeName
        // Resetting the quantity keeps a count chosen for the previous supplier from carrying
        // over.
        view!!.findViewById<WellarenQuantityView>(R.id.et_quantity).reset()
    }

    private fun setEmailError(hasError: Boolean) {
        if (!hasError) {
            view!!.findViewById<WellarenErrorTextLayout>(R.id.err_email).hideError()
        } else {
            view!!.findViewById<WellarenErrorTextLayout>(R.id.err_email)
                .showError(R.string.text_message_invalid_email)
            // The scroll to the bottom runs after a 150 ms wait, bound to presenter.job like the
            // other coroutines here.
            CoroutineScope(Dispatchers.Main + presenter.job).launch {
                delay(150)
                view!!.findViewById<NestedScrollView>(R.id.scroll_view)
                    .fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    /**
     * Multiplies the discounted price by the quantity: 9500.0 times 3 gives 28500.0 before
     * formatting. With no face value selected the price counts as 0.0, so the estimate shows zero.
     */
    private fun updateEstimatedAmount() {
        val priceItem = faceValueAdapter.getSelectedItem()
        val quantity = view!!.findViewById<WellarenQuantityView>(R.id.et_quantity).quantity
        val price = priceItem?.discountedPrice ?: 0.0
        val amount = price * quantity
        view!!.findViewById<WellarenTextView>(R.id.tv_est_amount).text = CurrencyUtils.format(amount)
        updateNextButton()
    }

    /**
     * Checks the email format and shows or hides the inline error to match. Only the next button
     * calls it, so typing alone never flags the email.
     */
    private fun validateEmail(): Boolean {
        val email =
            view!!.findViewById<ClearableEditText>(R.id.et_email).text.toString()
        val success = Validator.isValidEmail(email)
        setEmailError(!success)
        return success
    }

    /**
     * Enabled only with a positive quantity, a selected face value and a non-empty email. For
     * example, quantity 2 with a selection and any text enables it, while quantity 0 disables it
     * whatever else is set. The email format is checked later, by validateEmail.
     */
    private fun updateNextButton(): Boolean {
        var enabled = true
        val quantity = view!!.findViewById<WellarenQuantityView>(R.id.et_quantity).quantity
        if (quantity <= 0 || faceValueAdapter.getSelectedItem() == null) {
            enabled = false
        } else {
            enabled =
                view!!.findViewById<ClearableEditText>(R.id.et_email).text.toString().isNotEmpty()
        }

        view!!.findViewById<WellarenButton>(R.id.btn_next).isEnabled = enabled
        return enabled
    }

    override fun getLayoutResId(): Int {
        return R.layout.pc_fragment_prepaid_card
    }

    override fun createPresenter(): SupplierPresenter {
        return SupplierPresenter(this)
    }

    /**
     * Requires a non-empty list, because first() throws NoSuchElementException otherwise; the
     * first supplier is shown by default.
     */
    override fun showSuppliers(suppliers: MutableList<CardTypeItem>) {
        hideProgress()
        view!!.findViewById<MultiStateView>(R.id.multiStateView).viewState = MultiStateView.VIEW_STATE_CONTENT
        val firstSupplier = suppliers.first()
        supplierDialog.adapter.setItems(suppliers)
        renderSupplier(firstSupplier)
    }

    override fun setLoading(visible: Boolean) {
        if (visible) {
            showProgress()
        } else {
            view!!.findViewById<MultiStateView>(R.id.multiStateView).viewState = MultiStateView.VIEW_STATE_LOADING
        }
    }

    override val subtitleResId: Int
        get() = R.string.text_select_provider

    override val titleResId: Int
        get() = R.string.text_prepaid_cards

    override fun showResult(
        resultCode: Int,
        wrapper: WrapperPaycodeResponse
    ) {
        hideProgress()
        // For this server code the payment SDK is skipped and the host gets a success response
        // built from the wrapper. Nullable string fields go through toString, and a missing total
        // becomes 0.0.
        if (resultCode == ServerCode.UNSUPPORTED_PAYMENT_GATEWAY) {
            val result = PaycodeResult(
                wrapper.orderId.toString(),
                wrapper.orderInfo.toString(),
                wrapper.checkSum.toString(),
                wrapper.itemCode.toString(),
                wrapper.totalAmount ?: 0.0
            )
            val response = PaycodeResultResponse.create(GroupType.SUCCESS, resultCode, "", result)
            WellarenPaycodeSDK.finish(this, response)
            return
        }
        // Stored before paying so that onPaymentComplete can forward the same wrapper to the
        // result screen.
        this.wrapperData = wrapper
        val config = WellarenPaycodeSDK.getInstance().merchant.wellarenPaycodeConfig
        // A missing customer email or phone becomes an empty string, a missing shop id becomes 0
        // and a missing item code becomes an empty string.
        val option = PaymentOption.newBuilder()
            .withLanguage(config.language)
            .withCustomerEmail(config.customerEmail ?: "")
            .withCustomerPhone(config.customerPhone ?: "")
            .withStyleResId(config.themeResId)
            .withSDKTransactionType(SDKTransactionType.PAYCODE)
            .withShopId(wrapper.shopId ?: 0L)
            .withItemCode(wrapper.itemCode ?: "")
            .build()
        // The non-null assertion throws when the host is not a PaycodeSdkActivity; this fragment
        // is passed in as the completion listener.
        WellarenPaymentSDK.pay((activity as? PaycodeSdkActivity)!!, wrapper, option, this)
    }

    override fun showError(err: WellarenException) {
        // The full-screen error state is used only while no face values are loaded. Once content
        // is shown, an error leaves it in place and appears only as a dialog.
        val adapterItemCount = faceValueAdapter.getItemCount()
        if (adapterItemCount <= 0) {
            view!!.findViewById<MultiStateView>(R.id.multiStateView).viewState = MultiStateView.VIEW_STATE_ERROR
        }
        hideProgress()
        showMessageDialog(error = err)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rcvFaceValues = view.findViewById<RecyclerView>(R.id.rcv_face_value)
        val offset = rcvFaceValues.resources.getDimensionPixelSize(R.dimen.size_10)
        rcvFaceValues.addItemDecoration(SpacingItemDecoration(offset))
        rcvFaceValues.adapter = faceValueAdapter

        view.findViewById<ConstraintLayout>(R.id.layout_supplier).setOnClickListener {
            if (supplierDialog.showsDialog) {
                supplierDialog.show(childFragmentManager, "f")
            }
        }

        view.findViewById<WellarenQuantityView>(R.id.et_quantity).setOnQuantityListener {
            updateEstimatedAmount()
        }

        // The email field is prefilled from the merchant config each time the view is created.
        view.findViewById<ClearableEditText>(R.id.et_email)
            .setText(WellarenPaycodeSDK.getInstance().merchant.wellarenPaycodeConfig.customerEmail)
        view.findViewById<ClearableEditText>(R.id.et_email).setOnTextChanged {
            // The watcher answers 150 ms late, when this view may already be gone.
            if (this.view != null) updateNextButton()
        }

        view.findViewById<WellarenButton>(R.id.btn_next).setOnClickListener {

            // Throws when no supplier or face value is selected.
            val supplier = supplierDialog.adapter.getSelectedItem()
                ?: throw IllegalArgumentException("Required value was null.")
            val priceItem = faceValueAdapter.getSelectedItem()
                ?: throw IllegalArgumentException("Required value was null.")
            if (validateEmail()) {
                val qty =
                    view.findViewById<WellarenQuantityView>(R.id.et_quantity).quantity
                // A missing stock count is treated as 0, so any positive quantity then fails this
                // check. For example, quantity 5 against a stock of 3 shows the
                // not-enough-quantity dialog and sends nothing.
                val maxQty: Int = priceItem.quantity ?: 0
                if (qty > maxQty) {
                    showMessageDialog(
                        error = WellarenException(
                            0,
                            "",
                            R.string.text_not_enough_quantity
                        )
                    )
                } else {
                    // Copies the selected price item with the chosen quantity and passes it to the
                    // presenter together with the supplier and the typed email.
                    val withQuantity = CardPriceItem.withQuantity(
                        priceItem,
                        view.findViewById<WellarenQuantityView>(
                            R.id.et_quantity
                        ).quantity
                    )
                    val emailText =
                        view.findViewById<ClearableEditText>(R.id.et_email).text.toString()
                    presenter.sendReceiptEmail(supplier, withQuantity, emailText)
                }
            }
        }


        // The retry button in the error state requests the supplier list again.
        val errorView =
            view.findViewById<MultiStateView>(R.id.multiStateView).getView(MultiStateView.VIEW_STATE_ERROR)
        errorView?.findViewById<Button>(R.id.msv_error_retry)?.setOnClickListener {
            presenter.loadSuppliers()
        }
        // Sets the button state before any data arrives; on a first load nothing is selected yet,
        // so the button starts disabled.
        updateNextButton()


        if (firstLoad) {
            presenter.loadSuppliers()
        }
        firstLoad = false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPaymentComplete(paymentGroupType: Int, response: ResponseObject) {
        // Any group type other than -1, 0 or 1 means the payment was cancelled
        if (paymentGroupType != -1 && paymentGroupType != 0 && paymentGroupType != 1) {
            Ln.d("Payment cancelled")
        } else {
            // For group types -1, 0 and 1 the screen shows progress and waits one second. It then
            // builds the result screen from the stored wrapper, the current supplier name, the
            // face value and the quantity.
            CoroutineScope(Dispatchers.Main + presenter.job).launch {
                showProgress()

                delay(1000)

                val wrapper = wrapperData
                val supplierName = supplierDialog.adapter.getSelectedItem()?.cardTypeName.toString()
                // Passes the undiscounted price, not the discounted price used for the estimate.
                val faceValue = faceValueAdapter.getSelectedItem()?.price.toString()
                val quantity =
                    view!!.findViewById<WellarenQuantityView>(R.id.et_quantity).quantity
                val resultFragment = PrepaidResultFragment()
                val args = Bundle().apply {
                    putInt("paymentGroupType", paymentGroupType)
                    putParcelable("paymentResponseData", response)
                    putParcelable("paycodeWrapperData", wrapper)
                    putString("paycodeSupplierName", supplierName)
                    putString("paycodeFaceValue", faceValue)
                    putInt("paycodeQuantity", quantity)
                }
                resultFragment.arguments = args
                showFragment(resultFragment)
                hideProgress()
            }
        }
    }

    companion object {
    }
}
