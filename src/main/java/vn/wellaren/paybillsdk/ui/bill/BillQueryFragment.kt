/*
 * Shows a bill query form where the user picks a service and a provider, enters a customer code
 * and an optional extra field, then starts a bill query. Each user input is exposed as an
 * Observable for the presenter built in createPresenter. Dialog picks and duplicate-bill picks
 * travel through subjects, while clicks and text changes come straight from the views. The
 * presenter sends whole states back through showState and one-off actions through render. Image
 * loads are requested through imageLoadSubject, and the results come back as SetImage actions that
 * fill bitmapCache, which the selection dialogs share.
 */
package vn.wellaren.paybillsdk.ui.bill

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.UserConfig
import vn.wellaren.paybillsdk.c.clicks
import vn.wellaren.paybillsdk.c.hideKeyboard
import vn.wellaren.paybillsdk.c.showAlert
import vn.wellaren.paybillsdk.c.showMessageDialog
import vn.wellaren.paybillsdk.c.textChanges
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.request.QueryBill
import vn.wellaren.paybillsdk.ui.base.BackHandler
import vn.wellaren.paybillsdk.ui.base.BaseMvpFragment
import vn.wellaren.paybillsdk.ui.base.StateRenderer
import vn.wellaren.paybillsdk.ui.bill.ServiceItemType.PROVIDER
import vn.wellaren.paybillsdk.ui.bill.ServiceItemType.SAMPLE_BILL
import vn.wellaren.paybillsdk.ui.bill.ServiceItemType.SERVICE
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryAction
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryReducer
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryState
import vn.wellaren.paybillsdk.ui.billinfo.SelectBillFragment
import vn.wellaren.paybillsdk.ui.provider.BillSelectDialog
import vn.wellaren.paybillsdk.ui.provider.SelectDialogFragment
import vn.wellaren.paybillsdk.ui.service.ImageService
import vn.wellaren.paybillsdk.util.ContextSingleton
import vn.wellaren.paybillsdk.util.DrawableUtils

class BillQueryFragment : BaseMvpFragment<BillQueryView, BillFormPresenter>(),
    BillQueryView,
    StateRenderer<BillQueryState> {

    /**
     * newInstance puts this in the arguments, so a fragment the system recreates reads it too.
     */
    private val userConfig: UserConfig
        get() = requireNotNull(arguments?.get("py_user_config") as? UserConfig)
    /**
     * Kept so render can tell whether this dialog is still added, which stops a second copy from
     * being opened.
     */
    private var serviceDialog: SelectDialogFragment? = null
    private var providerDialog: SelectDialogFragment? = null
    private var billDialog: BillSelectDialog? = null

    /**
     * Image URL to bitmap. A key mapped to null means a load finished without a bitmap, so
     * containsKey separates "never loaded" from "failed". The same map instance is handed to each
     * SelectDialogFragment.
     */
    private val bitmapCache = mutableMapOf<String, Bitmap?>()
    /**
     * Fed by the service dialog's pick callback and exposed read-only through hide() in
     * getServiceClicks.
     */
    private val serviceUpdates = PublishSubject.create<Service>()
    private val providerUpdates = PublishSubject.create<Provider>()
    /**
     * Carries the bill picked in the duplicate-bill dialog opened for ServiceError.
     */
    private val duplicateBillSubject = PublishSubject.create<Bill>()
    /**
     * A ReplaySubject hands every earlier request to each new subscriber, so requests sent from
     * render or showState before the presenter subscribes are not lost.
     */
    private val imageLoadSubject = ReplaySubject.create<Pair<String, ServiceItemType>>()

    /**
     * Read from the SDK singleton on each access rather than stored.
     */
    private val imageService: ImageService
        get() = WellarenPaybillSDK.getInstance().paybillImageService

    // The screen's views, looked up by id in the fragment's view
    private val layout_service: View get() = requireView().findViewById(R.id.layout_service)
    /**
     * Like every view getter here, this runs findViewById on each access, and requireView throws
     * if the fragment currently has no view.
     */
    private val imgServiceLogo: ImageView get() = requireView().findViewById(R.id.imgServiceLogo)
    private val tvServiceHint: TextView get() = requireView().findViewById(R.id.tvServiceHint)
    private val tvServiceName: AppCompatTextView get() = requireView().findViewById(R.id.tvServiceName)
    private val layout_provider: View get() = requireView().findViewById(R.id.layout_provider)
    private val imgProviderLogo: ImageView get() = requireView().findViewById(R.id.imgProviderLogo)
    private val tvProviderHint: TextView get() = requireView().findViewById(R.id.tvProviderHint)
    private val tvProviderName: AppCompatTextView get() = requireView().findViewById(R.id.tvProviderName)
    private val text_customer_code: TextView get() = requireView().findViewById(R.id.text_customer_code)
    private val edit_customer_code: AppCompatEditText get() = requireView().findViewById(R.id.edit_customer_code)
    private val layout_extra_field: View get() = requireView().findViewById(R.id.layout_extra_field)
    private val text_extra_field: TextView get() = requireView().findViewById(R.id.text_extra_field)
    private val edit_extra_field: AppCompatEditText get() = requireView().findViewById(R.id.edit_extra_field)
    private val image_sample_bill: ImageView get() = requireView().findViewById(R.id.image_sample_bill)
    private val btnQueryBill: Button get() = requireView().findViewById(R.id.btnQueryBill)

    override fun getLayoutId() = R.layout.paybill_fragment_bill_query_v2

    /**
     * Gives the query button a ripple background built from the highlight colour, a shade of it
     * darkened by 0.2 and the disabled colour, so the enabled state set in showState is visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val colorAccent = DrawableUtils.getHighlightColor(requireContext())
        val colorAccentDark = DrawableUtils.darken(colorAccent, 0.2f)
        @ColorInt val disableColor = DrawableUtils.getColor(requireContext(), R.color.colorDisabled)
        val background = DrawableUtils.createRippleBackground(
            requireContext(),
            colorAccent,
            colorAccentDark,
            disableColor
        )
        btnQueryBill.setBackgroundDrawable(background)
    }

    override fun createPresenter(): BillFormPresenter {
        // The use case gets the API service, the image service and a shared context, and progress
        // is reported through the host's progress service.
        return BillFormPresenter(
            BillQueryUseCase(
                WellarenPaybillSDK.getInstance().apiService,
                imageService,
                ContextSingleton.getOrCreate(wrappedContext)
            ),
            BillQueryReducer(),
            homeActivity.progressService()
        )
    }

    override fun getUserConfigEvents(): Observable<UserConfig> {
        // Emits the config from the arguments once, then completes.
        return Observable.just(userConfig)
    }

    override fun getBillClicks(): Observable<Bill> {
        return duplicateBillSubject.hide()
    }

    override fun getQueryClicks(): Observable<Boolean> {
        // Debounce emits a click only after 250 ms without another one, so a quick burst of taps
        // starts one query; the keyboard is hidden as that click passes.
        return btnQueryBill.clicks()
            .debounce(250, TimeUnit.MILLISECONDS)
            .doOnNext { hideKeyboard() }
    }

    override fun getServiceClicks(): Observable<Service> {
        return serviceUpdates.hide()
    }

    override fun getCustomerCodeChanges(): Observable<String> {
        // The focus filter keeps only edits made while the field has focus, so a setText done
        // without focus, such as the prefill in SetUserConfig, is not sent.
        return edit_customer_code.textChanges()
            .filter { edit_customer_code.isFocused }
            .debounce(150, TimeUnit.MILLISECONDS)
    }

    override fun getProviderClicks(): Observable<Provider> {
        return providerUpdates.hide()
    }

    override fun getFormValidity(): Observable<Boolean> {
        // combineLatest emits only after every source has emitted, so each one is seeded with
        // startWith: the config value if present, otherwise the current view text. The result
        // needs a non-empty service, provider and customer code. The extra field is seeded with "
        // " and ignored here, because showState checks it. For example, a config with a service
        // and provider but no customer code yields false until a code is typed.
        return Observable.combineLatest(
                tvServiceName.textChanges().distinctUntilChanged()
                    .startWith(userConfig.serviceNameOrNull ?: tvServiceName.text.toString().trim()),
                tvProviderName.textChanges().distinctUntilChanged()
                    .startWith(
                        userConfig.providerNameOrNull ?: tvProviderName.text.toString().trim()
                    ),
                edit_customer_code.textChanges()
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .startWith(
                        (userConfig.nonEmptyCustomerCode ?: edit_customer_code.text.toString().trim())
                    ),
                edit_extra_field.textChanges()
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .startWith(
                        " "
                    )

        ) { service, provider, customerCode, _ ->
            service.isNotEmpty() && provider.isNotEmpty() && customerCode.isNotEmpty()
        }
    }

    override fun getExtraFieldChanges(): Observable<String> {
        // Same focus filter and 150 ms debounce as the customer code stream.
        return edit_extra_field.textChanges()
            .filter { edit_extra_field.isFocused }
            .debounce(150, TimeUnit.MILLISECONDS)
    }

    override fun showState(state: BillQueryState) {
        // States that arrive before settings are loaded change nothing, not even the button.
        if (state.settings == null) {
            return
        }

        if (state.lastSelectedPair != null) {
            val (service: Service?, provider: Provider?) = state.lastSelectedPair!!

            if (service != null) {
                tvServiceHint.gone()
                tvServiceName.text = service.serviceName
                // The service logo changes only when a bitmap is cached; otherwise the current
                // image stays.
                if (bitmapCache[service.itemImage] != null) {
                    imgServiceLogo.setImageBitmap(bitmapCache[service.itemImage])
                }
            }

            if (provider != null) {
                tvProviderHint.gone()
                tvProviderName.text = provider.providerName

                // An empty title hides the field, and a hidden field is then left out of the
                // validity check below.
                if (provider.extraFieldTitle.isNotEmpty()) {
                    layout_extra_field.visible()
                    text_extra_field.visible()
                    text_extra_field.text = provider.extraFieldTitle
                    edit_extra_field.hint = provider.extraFieldTitle
                } else {
                    layout_extra_field.gone()
                }


                text_customer_code.text = provider.customerCodeTitle
                edit_customer_code.hint = provider.customerCodeTitle

                // A missing or failed provider logo falls back to the placeholder.
                if (bitmapCache[provider.itemImage] != null) {
                    imgProviderLogo.setImageBitmap(bitmapCache[provider.itemImage])
                } else {
                    imgProviderLogo.setImageResource(R.drawable.paybill_ic_place_holder)
                }
                if (provider.sampleBillUrl.isNotEmpty()) {
                    image_sample_bill.visible()
                    // An uncached URL sends a SAMPLE_BILL load request whose result comes back
                    // through SetImage. Every showState before that result is cached sends the
                    // request again. A cached null shows the default sample, and a cached bitmap
                    // is shown as is.
                    if (!bitmapCache.containsKey(provider.sampleBillUrl)) {
                        imageLoadSubject.onNext(Pair(provider.sampleBillUrl, SAMPLE_BILL))
                    } else {
                        if (bitmapCache[provider.sampleBillUrl] == null) {
                            image_sample_bill.setImageResource(R.drawable.sample_default)
                        } else {
                            image_sample_bill.setImageBitmap(bitmapCache[provider.sampleBillUrl])
                        }
                    }
                } else {
                    // Releases the old sample bitmap before hiding the view.
                    image_sample_bill.setImageBitmap(null)
                    image_sample_bill.gone()
                }
            }


        }
        // A visible extra field must also be filled in before the query is allowed
        val isValid = state.isValid && (if (layout_extra_field.isVisible) edit_extra_field.text.toString().trim().isNotEmpty() else true)

        // For example, if state.isValid is true but the extra field is visible and blank, the
        // button stays disabled.
        btnQueryBill.isEnabled = isValid
        // This only disables the layout; nothing in this method enables it again.
        if (!state.isEnableService) {
            layout_service.isEnabled = false
            layout_service.setBackgroundResource(R.drawable.paybill_background_edit_text_disable)
        }
        if (!state.isEnableProvider) {
            layout_provider.isEnabled = false
            layout_provider.setBackgroundResource(R.drawable.paybill_background_edit_text_disable)
        }

    }

    override fun getProviderLayoutClicks(): Observable<Boolean> {
        return layout_provider.clicks()
    }

    override fun getServiceLayoutClicks(): Observable<Boolean> {
        return layout_service.clicks()
    }

    override fun getImageRequests(): Observable<Pair<String, ServiceItemType>> {
        return imageLoadSubject.hide()
    }

    /**
     * Does nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handles one-off actions from the presenter, while showState redraws the persistent form. The
     * parameter type is BackHandler, and each branch matches a BillQueryAction subclass.
     */
    override fun render(action: BackHandler, state: BillQueryState) {
        when (action) {
            is BillQueryAction.SetServices -> {
                // A dialog from an earlier action that is still showing stays the only one.
                if (serviceDialog?.isAdded == true) {
                    // The new service list is dropped while the earlier dialog stays open.
                    return
                }
                serviceDialog = SelectDialogFragment(
                    action.services.toMutableList(),
                    bitmapCache
                ) {
                    // Only a Service is forwarded; the dialog is dismissed whatever item was
                    // picked.
                    if (it is Service) {
                        serviceUpdates.onNext(it)
                    }
                    serviceDialog?.dismiss()
                }

                serviceDialog?.let {
                    // Both selection dialogs use the same tag "d" in the child fragment manager.
                    it.show(childFragmentManager, "d")
                }
            }

            is BillQueryAction.SetServiceLogos -> {
            }

            is BillQueryAction.SetProviders -> {
                if (providerDialog?.isAdded == true) {
                    return
                }
                // A null provider list opens an empty dialog.
                providerDialog = SelectDialogFragment(
                    action.providers.orEmpty().toMutableList(),
                    bitmapCache
                ) {
                    if (it is Provider) {
                        providerUpdates.onNext(it)
                    }
                    providerDialog?.dismiss()
                }

                providerDialog?.let {
                    it.show(childFragmentManager, "d")
                }
            }

            is BillQueryAction.CacheProviderLogos -> {
            }

            is BillQueryAction.SetUserConfig -> {

                // Prefills the form from the config's service and provider. Logo requests here use
                // logoUrl, while SetImage shows a logo only if its URL equals the selected item's
                // itemImage.
                action.userConfig.service?.let {
                    tvServiceHint.gone()
                    tvServiceName.text = it.serviceName
                    imageLoadSubject.onNext(Pair(it.logoUrl, SERVICE))
                }

                action.userConfig.provider?.let {
                    tvProviderHint.gone()
                    tvProviderName.text = it.providerName
                    imageLoadSubject.onNext(Pair(it.logoUrl, PROVIDER))
                    if (!it.extraFieldTitle.isNullOrEmpty()) {
                        layout_extra_field.visible()
                        text_extra_field.text = it.extraFieldTitle
                        edit_extra_field.hint = it.extraFieldTitle
                    }
                    // The customer code titles and prefilled text are set only when the fragment's
                    // config has a non-empty customer code.
                    if (!userConfig.customerCode.isNullOrEmpty()) {
                        text_customer_code.text = it.customerCodeTitle
                        edit_customer_code.hint = it.customerCodeTitle
                        edit_customer_code.setText(userConfig.customerCode)
                    }
                    // The check reads this fragment's config, while the request uses the sample
                    // URL of the provider in the action's config.
                    if (!userConfig.provider?.sampleBillUrl.isNullOrEmpty()) {
                        image_sample_bill.visible()
                        imageLoadSubject.onNext(Pair(it.sampleBillUrl, SAMPLE_BILL))
                    } else {
                        image_sample_bill.gone()
                    }
                }

                // extraMessage holds a string resource id, and 0 means there is nothing to show.
                // Only the invalid-user-id message is formatted with the customer code; any other
                // id is shown as is.
                if (userConfig.extraMessage != 0) {
                    val message = when (userConfig.extraMessage) {
                        R.string.text_exception_query_bill_invalid_user_id -> {
                            wrappedContext.getString(
                                R.string.text_exception_query_bill_invalid_user_id,
                                userConfig.customerCode
                            )
                        }
                        else -> {
                            wrappedContext.getString(userConfig.extraMessage)
                        }
                    }
                    showAlert(message = message)
                }


            }

            is BillQueryAction.QueryBillResult -> {

                // requireNotNull throws IllegalArgumentException if the state has no selected
                // service or provider at this point.
                val service = requireNotNull(state.lastSelectedPair?.first)

                val provider = requireNotNull(state.lastSelectedPair?.second)

                val customerCodeTitle = state.lastSelectedPair?.second?.customerCodeTitle ?: ""

                // Without a bill id the customer code is used instead, so with a null bill and
                // customerCode "PE123" the id is "PE123". A null customerCode becomes the text
                // "null" through the template.
                val billId = action.bill?.billId ?: "${state.customerCode}"

                val note = action.bill?.note ?: ""

                val extraFieldTitle = state.lastSelectedPair?.second?.extraFieldTitle ?: ""

                val extraField = state.extraField ?: ""

                // Moves on to the bill selection screen with the built query and the raw response.
                replaceFragment(
                    SelectBillFragment.newInstance(
                        QueryBill(
                            service = service,
                            provider = provider,
                            customerIdTitle = customerCodeTitle,
                            customerId = billId,
                            note = note,
                            extraFieldTitle = extraFieldTitle,
                            extraField = extraField),
                        action.response
                    )
                )
            }

            is BillQueryAction.ServiceError -> {
                val ex = action.exception

                // Lists the bills carried by the exception. A pick goes through
                // duplicateBillSubject to getBillClicks. Unlike the selection dialogs, this one
                // goes on the activity's fragment manager.
                billDialog = BillSelectDialog.newInstance(state.currentProvider) { bill ->
                    duplicateBillSubject.onNext(bill)
                }
                billDialog?.setBills(ex.bills)
                billDialog?.setTitle(ex.title)
                billDialog?.show(requireActivity().supportFragmentManager, "d")
                billDialog?.dialog?.setOnDismissListener {
                    it?.dismiss()
                }
            }
            is BillQueryAction.SetImage -> {
                // The URL of the current selection for this image type is compared with the
                // requested URL. A load for an item that is no longer selected is cached without
                // being shown.
                var url = ""
                val bitmap = action.bitmap
                when (action.imageType) {
                    SERVICE -> {
                        url = state.lastSelectedPair?.first?.itemImage ?: ""
                        if (url == action.url) imgServiceLogo.setImageBitmap(bitmap)
                    }
                    PROVIDER -> {
                        url = state.lastSelectedPair?.second?.itemImage ?: ""
                        if (url == action.url) imgProviderLogo.setImageBitmap(bitmap)
                    }
                    SAMPLE_BILL -> {
                        url = state.lastSelectedPair?.second?.sampleBillUrl ?: ""
                        if (url == action.url) {
                            if (bitmap == null) {
                                image_sample_bill.setImageResource(R.drawable.sample_default)
                            } else {
                                image_sample_bill.setImageBitmap(action.bitmap)
                            }
                        }
                    }
                    else -> return
                }
                // Null bitmaps are cached too, so a later showState shows the default image
                // instead of reloading. The key is the requested URL, and the image shows only
                // while it is still the current selection's.
                bitmapCache[action.url] = action.bitmap
            }
            is BillQueryAction.QueryFailure -> showMessageDialog(throwable = action.throwable)
        }
    }

    override fun getTitleResId(): Int {
        return R.string.bill_payment
    }

    override fun getSubtitleResId(): Int {
        return R.string.select_bill_info
    }

    companion object Factory {
        /**
         * The config is put in the arguments, so it outlives this object.
         */
        fun newInstance(userConfig: UserConfig): BillQueryFragment {
            val billQueryFragment = BillQueryFragment()
            billQueryFragment.arguments = Bundle().apply { putParcelable("py_user_config", userConfig) }
            return billQueryFragment
        }
    }
}
