/*
 * Shows the outcome of a bill payment: it fills fixed fields from the fragment arguments and hands
 * the final result back through WellarenPaybillSDK.finish. When the view is created it posts one
 * delayed runnable on the main looper. That runnable emits either the transaction id, which starts
 * status polling, or a status mapped from the payment response code. Those emissions, close
 * confirmations and done clicks are exposed through the OrderStatusView observe methods, and
 * reduced state comes back through render and showState. finishWithStatus turns an order status
 * into a result group and response, and the pending runnable is cancelled when the view is
 * destroyed.
 */
package vn.wellaren.paybillsdk.ui.orderstatus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.clicks
import vn.wellaren.paybillsdk.c.setPositiveAction
import vn.wellaren.paybillsdk.c.showMessageDialog
import vn.wellaren.paybillsdk.data.model.PaybillResult
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paybillsdk.data.model.PaybillWrapper
import vn.wellaren.paybillsdk.data.type.GroupType
import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus
import vn.wellaren.paybillsdk.ui.base.BackHandler
import vn.wellaren.paybillsdk.ui.base.BaseMvpFragment
import vn.wellaren.paybillsdk.ui.base.StateRenderer
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultAction
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultReducer
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultViewState
import vn.wellaren.paymentsdk.data.model.ResponseObject

internal class PaybillResultFragment : BaseMvpFragment<OrderStatusView, OrderStatusPresenter>(),
    OrderStatusView, StateRenderer<PaybillResultViewState> {

    companion object Builder {
        /**
         * Packs every screen input into the arguments bundle under the "py_" keys that the getters
         * below read back. A key spelled differently here and in its getter makes that getter
         * throw. Android keeps the arguments bundle when it recreates the fragment.
         */
        fun newInstance(
            orderId: String,
            service: String,
            supplier: String,
            customerId: String,
            total: String,
            wrapper: PaybillWrapper,
            paymentResponseCode: Int,
            paymentResponse: ResponseObject
        ): PaybillResultFragment {
            val fragment = PaybillResultFragment()

            val args = Bundle()
            args.putString("py_transaction_id", orderId)
            args.putString("py_service", service)
            args.putString("py_supplier", supplier)
            args.putString("py_customer_id", customerId)
            args.putString("py_money_total", total)
            args.putParcelable("py_paybill_wrapper", wrapper)
            args.putInt("py_payment_response_code", paymentResponseCode)
            args.putParcelable("py_payment_response", paymentResponse)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Carries the transaction id out through observeOrderId. As a PublishSubject it replays
     * nothing, so a value emitted before anyone subscribes is lost.
     */
    private val timerSubject = PublishSubject.create<String>()
    private val confirmSubject = PublishSubject.create<Boolean>()
    private val resultSubject = PublishSubject.create<PaybillOrderStatus>()

    /**
     * Created lazily on the main looper, so the runnables posted to it emit their values on the
     * main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Holds the most recently posted runnable, so that onViewCreated and onDestroyView can remove
     * it from the handler.
     */
    private var pendingTick: Runnable? = null

    /**
     * Each getter reads the arguments again on every access. requireNotNull throws
     * IllegalArgumentException when the key is missing or holds another type, so these getters
     * only work on instances built through newInstance.
     */
    private val customerId: String
        get() = requireNotNull(arguments?.get("py_customer_id") as? String)

    private val transactionId: String
        get() = requireNotNull(arguments?.get("py_transaction_id") as? String)

    private val paymentResponse: ResponseObject
        get() = requireNotNull(arguments?.get("py_payment_response") as? ResponseObject)

    private val paymentResponseCode: Int
        get() = requireNotNull(arguments?.get("py_payment_response_code") as? Int)

    private val service: String
        get() = requireNotNull(arguments?.get("py_service") as? String)

    private val supplier: String
        get() = requireNotNull(arguments?.get("py_supplier") as? String)

    private val total: String
        get() = requireNotNull(arguments?.get("py_money_total") as? String)

    private val paybillWrapper: PaybillWrapper
        get() = requireNotNull(arguments?.get("py_paybill_wrapper") as? PaybillWrapper)

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.paybill_fragment_paybill_result

    @StringRes
    override fun getTitleResId(): Int = R.string.text_title_result

    /**
     * action is typed BackHandler but is matched only against PaybillResultAction cases. Since
     * this when is a statement, any other action does nothing.
     */
    override fun render(action: BackHandler, state: PaybillResultViewState) {
        when (action) {
            is PaybillResultAction.CounterAction -> {
                // The counter fills the format argument of an HTML string resource, and the result
                // is rendered as styled text.
                view?.findViewById<WellarenTextView>(R.id.textView_timer)?.text =
                    Html.fromHtml(
                        wrappedContext.getString(
                            R.string.text_keep_update_transaction_status,
                            action.counter
                        )
                    )

                // When the countdown reaches 1, the timer hides and the screen takes the same
                // processing icon and unknown-status message as the UNKNOWN branch of showState.
                // From then on, CloseAction no longer warns.
                if (action.counter == 1) {
                    view?.findViewById<WellarenTextView>(R.id.textView_timer)?.gone()
                    view?.findViewById<AppCompatImageView>(R.id.imageView_status)
                        ?.setImageResource(R.drawable.paybill_ic_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_status)
                        ?.text =
                        wrappedContext.getString(R.string.text_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_description)?.apply {
                        visible()
                        text = wrappedContext.getString(R.string.message_transaction_unknown)
                    }
                }
            }

            PaybillResultAction.CloseAction -> {
                // With no result yet and more than one tick left, closing only warns; pressing OK
                // pushes true to confirmSubject, which is exposed as observeCloseConfirmations. A null
                // counter counts as 0 and finishes directly.
                if (!state.hasResult && (state.counter ?: 0) > 1) {
                    showMessageDialog(dialogBuilder = {
                        setMessage(wrappedContext.getString(R.string.warning_transaction_processing))
                        setPositiveAction(wrappedContext.getString(R.string.text_ok)){
                            confirmSubject.onNext(true)
                        }
                    })
                } else {
                    // orderStatus may still be a non-final status here; finishWithStatus reports
                    // any status other than PAID or FAILURE as GroupType.UNKNOWN.
                    finishWithStatus(state.orderStatus)
                }
            }

            PaybillResultAction.RetryAction -> {
                if (state.hasResult) {
                    finishWithStatus(state.orderStatus)
                } else {
                    // Without a result, the gateway data is still wrapped, but it is reported with
                    // GroupType.UNKNOWN, code -1 and an empty message. paymentResponse.code and
                    // message are ignored here, unlike in finishWithStatus.
                    val wellarenResult: PaybillResult = PaybillResult.createWithPaymentGateway(
                        paybillWrapper,
                        paymentResponse.data
                    )
                    WellarenPaybillSDK.finish(
                        this,
                        PaybillResultResponse.create(GroupType.UNKNOWN, -1, "", wellarenResult)
                    )
                }
            }
        }
    }

    /**
     * Does nothing until hasResult is true; before that, the screen changes only through
     * CounterAction in render. Once a result exists the countdown text is hidden for good.
     */
    override fun showState(state: PaybillResultViewState) {
        if (state.hasResult) {
            view?.findViewById<WellarenTextView>(R.id.textView_timer)?.gone()
            when (state.orderStatus) {
                PaybillOrderStatus.PAID -> {
                    view?.findViewById<AppCompatImageView>(R.id.imageView_status)
                        ?.setImageResource(R.drawable.paybill_ic_transaction_successful)
                    view?.findViewById<WellarenTextView>(R.id.textView_status)
                        ?.text = wrappedContext.getString(R.string.text_transaction_success)
                    view?.findViewById<WellarenTextView>(R.id.textView_description)?.apply {
                        visible()
                        text =
                            wrappedContext.getString(R.string.message_transaction_successful)
                    }
                }

                // Failure is the only status that hides the description line.
                PaybillOrderStatus.FAILURE -> {
                    view?.findViewById<AppCompatImageView>(R.id.imageView_status)
                        ?.setImageResource(R.drawable.paybill_ic_transaction_failed)
                    view?.findViewById<WellarenTextView>(R.id.textView_status)
                        ?.text = wrappedContext.getString(R.string.text_transaction_failed)
                    view?.findViewById<WellarenTextView>(R.id.textView_description)
                        ?.gone()
                }

                PaybillOrderStatus.UNKNOWN -> {
                    view?.findViewById<AppCompatImageView>(R.id.imageView_status)
                        ?.setImageResource(R.drawable.paybill_ic_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_status)
                        ?.text = wrappedContext.getString(R.string.text_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_description)?.apply {
                        visible()
                        text = wrappedContext.getString(R.string.message_transaction_unknown)
                    }
                }

                else -> {
                    // Any other status gets the same icon and title as UNKNOWN but uses the
                    // processing message instead of the unknown one.
                    view?.findViewById<AppCompatImageView>(R.id.imageView_status)
                        ?.setImageResource(R.drawable.paybill_ic_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_status)
                        ?.text = wrappedContext.getString(R.string.text_transaction_processing)
                    view?.findViewById<WellarenTextView>(R.id.textView_description)?.apply {
                        visible()
                        text =
                            wrappedContext.getString(R.string.message_transaction_processing)
                    }
                }
            }
        }
    }

    /**
     * hide() returns a plain Observable, so callers cannot cast it back to a Subject and emit into
     * it.
     */
    override fun observeOrderStatus(): Observable<PaybillOrderStatus> {
        return resultSubject.hide()
    }

    override fun observeCloseConfirmations(): Observable<Boolean> {
        return confirmSubject.hide()
    }

    override fun observeDoneClicks(): Observable<Boolean> {
        // requireView throws when there is no view, so this must be called between onViewCreated
        // and onDestroyView.
        return requireView().findViewById<WellarenButton>(R.id.button_done).clicks()
    }

    override fun observeOrderId(): Observable<String> {
        return timerSubject.hide()
    }

    /**
     * Removing the runnable here stops a delayed emission from reaching the subjects after the
     * view is gone.
     */
    override fun onDestroyView() {
        pendingTick?.apply {
            handler.removeCallbacks(this)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findViewById returns null when the layout lacks the id; the safe call then skips the
        // assignment instead of throwing.
        requireView().findViewById<WellarenTextView>(R.id.textView_transactionId)?.text = transactionId

        requireView().findViewById<WellarenTextView>(R.id.textView_service)?.text = service

        requireView().findViewById<WellarenTextView>(R.id.textView_supplier)?.text = supplier

        requireView().findViewById<WellarenTextView>(R.id.tv_customer_id)?.text = customerId

        requireView().findViewById<WellarenTextView>(R.id.textView_total)?.text = total

        // A recreated view would otherwise leave an earlier runnable pending next to the new one,
        // and the value would be emitted twice.
        pendingTick?.apply {
            handler.removeCallbacks(this)
        }

        // Response code 0 means the status is still pending and has to be polled
        if (paymentResponseCode == 0) {
            // Fires once after a one-second delay and emits the transaction id through
            // observeOrderId; it is not rescheduled here.
            pendingTick = Runnable {
                // transactionId is read from the arguments when the runnable fires, not when it is
                // created.
                timerSubject.onNext(transactionId)
            }
            // pendingTick was assigned on the line above, so !! cannot throw here.
            handler.postDelayed(pendingTick!!, 1000)
        } else {
            // Any non-zero code is mapped straight to a status through fromCode and emitted after
            // 150 ms.
            pendingTick = Runnable {
                resultSubject.onNext(PaybillOrderStatus.fromCode(paymentResponseCode))
            }
            handler.postDelayed(pendingTick!!, 150)
        }
        // ACTION_DIAL only opens the dialer with the support number filled in; the user still
        // places the call, and no CALL_PHONE permission is needed.
        requireView().findViewById<View>(R.id.layout_customer_support).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${getString(R.string.wellaren_cs_number)}"))
            startActivity(intent)
        }

    }

    /**
     * Builds the presenter from an interactor that uses the SDK singleton's apiService, together
     * with a fresh reducer. getInstance must therefore return an initialised SDK before this
     * fragment attaches its presenter.
     */
    override fun createPresenter(): OrderStatusPresenter {
        return OrderStatusPresenter(
            OrderStatusInteractor(
                WellarenPaybillSDK.getInstance().apiService
            ), PaybillResultReducer()
        )
    }

    /**
     * Maps PAID to GroupType.SUCCESS, FAILURE to GroupType.FAILURE, and every other status to
     * GroupType.UNKNOWN. For example, a FAILURE status with a gateway code of 7 produces
     * create(GroupType.FAILURE, 7, message, result).
     */
    private fun finishWithStatus(status: PaybillOrderStatus) {
        val wellarenResult: PaybillResult = PaybillResult.createWithPaymentGateway(
            paybillWrapper, paymentResponse.data
        )
        // Passed through as-is, so the response may carry a null message.
        val message: String? = paymentResponse.message
        val resultCode: Int = when (status) {
            PaybillOrderStatus.PAID -> GroupType.SUCCESS
            PaybillOrderStatus.FAILURE -> GroupType.FAILURE
            else -> GroupType.UNKNOWN
        }

        val data = PaybillResultResponse.create(
            resultCode, paymentResponse.code, message, wellarenResult
        )

        WellarenPaybillSDK.finish(this, data)
    }
}
