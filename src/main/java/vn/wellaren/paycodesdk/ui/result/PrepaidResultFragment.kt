/*
 * Shows the result screen for a prepaid card purchase and, while the payment is pending, polls the
 * order status until it settles or a 62-second countdown runs out. onViewCreated reads the initial
 * group type from the arguments and picks a status. For the pending case it starts a StatusTimer
 * and asks the presenter for the order status. The presenter answers through showOrderStatus or
 * showError, and showOrderStatus asks again while the order stays processing. showStatus updates
 * the views and resultCode, and finishWithResult hands resultCode and the payment data back to
 * WellarenPaycodeSDK.
 */
package vn.wellaren.paycodesdk.ui.result

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.MenuItem
import android.view.View
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.BasePresenter
import vn.wellaren.paycodesdk.base.MvpFragment
import vn.wellaren.paycodesdk.common.ui.negative
import vn.wellaren.paycodesdk.common.ui.positive
import vn.wellaren.paycodesdk.common.ui.showMessageDialog
import vn.wellaren.paycodesdk.common.util.CurrencyUtils
import vn.wellaren.paycodesdk.data.exception.WellarenException
import vn.wellaren.paycodesdk.data.io.GetOrderInfoResponse
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.PaycodeResult
import vn.wellaren.paycodesdk.data.type.GroupType
import vn.wellaren.paycodesdk.data.type.OrderStatus
import vn.wellaren.paymentsdk.data.model.ResponseObject

internal class PrepaidResultFragment : MvpFragment<OrderStatusView, OrderStatusPresenter>(), OrderStatusView {

    /**
     * Read from the fragment arguments on every access, not cached; a missing or wrong-typed value
     * throws IllegalArgumentException.
     */
    private val paymentResponseData: ResponseObject
        get() = arguments?.get("paymentResponseData") as? ResponseObject
            ?: throw IllegalArgumentException("Required value was null.")
    /**
     * Read the same way as paymentResponseData; supplies the order id, the total and the final
     * result payload.
     */
    private val paycodeWrapperData: WrapperPaycodeResponse
        get() = arguments?.get("paycodeWrapperData") as? WrapperPaycodeResponse
            ?: throw IllegalArgumentException("Required value was null.")

    // 1: processing, 0: success, -1: failure
    private var resultCode = GroupType.UNKNOWN
    /**
     * Non-null only while a pending countdown exists; stopPolling clears it, and finishWithResult
     * checks it to decide whether to warn the user before leaving.
     */
    private var statusTimer: StatusTimer? = null

    override fun getLayoutResId(): Int = R.layout.pc_fragment_prepaid_result
    override val titleResId: Int
        get() = R.string.text_prepaid_cards
    override val subtitleResId: Int
        get() = R.string.text_result

    override fun createPresenter(): OrderStatusPresenter {
        return OrderStatusPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cancels the countdown and the presenter's pending work before the fragment goes away.
     */
    override fun onDestroy() {
        stopPolling()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show transaction status (0: processing, -1: failure, 1: unknown)
        val paymentGroupType = arguments?.get("paymentGroupType") as? Int ?: 1

        // Only 0 starts the timer and polling; values other than 0, -1 and 1 match no branch and
        // leave the status views as the layout defines them.
        when (paymentGroupType) {
            0 -> {
                showStatus(OrderStatus.STATUS_PROCESSING)
                // Each tick rewrites tv_timer with the remaining seconds. If the countdown ends
                // before a settled status arrives, onFinishAction shows the unknown state, and
                // showStatus then stops polling.
                val timer = StatusTimer(onTickAction = { timeout ->
                    val html = getString(R.string.text_keep_update_transaction_status, timeout)
                    view.findViewById<WellarenTextView>(R.id.tv_timer).text =
                        Html.fromHtml(html)
                }, onFinishAction = {
                    showStatus(OrderStatus.STATUS_UNKNOWN)
                })
                showProgress()
                // The first check waits 1 second; the follow-up checks from showOrderStatus wait
                // 3.
                startPolling(statusRequestDelay = 1)
                timer.start()
                // Assigned only after the first startPolling call, so that call ran with
                // statusTimer still null and skipped the finished check.
                statusTimer = timer
            }
            -1 -> showStatus(OrderStatus.STATUS_FAILURE)
            1 -> showStatus(OrderStatus.STATUS_UNKNOWN)
        }

        // Payment detail
        view.findViewById<WellarenTextView>(R.id.tv_transaction_id).text = paycodeWrapperData.orderId
        view.findViewById<WellarenTextView>(R.id.tv_supplier).text =
            arguments?.get("paycodeSupplierName") as? String ?: ""
        view.findViewById<WellarenTextView>(R.id.tv_face_value).text =
            CurrencyUtils.format(
                (arguments?.get("paycodeFaceValue") as? String ?: "0.0").toDouble()
            )
        view.findViewById<WellarenTextView>(R.id.tv_quantity).text =
            (arguments?.get("paycodeQuantity") as? Int ?: 0).toString()
        view.findViewById<WellarenTextView>(R.id.tv_total).text =
            CurrencyUtils.format(paycodeWrapperData.totalAmount ?: 0.0)

        // Action rendering
        view.findViewById<WellarenButton>(R.id.btn_home).setOnClickListener {
            finishWithResult()
        }
    }

    /**
     * Returns true for every item, so all menu events stop here; only the up/home button leads to
     * finishWithResult.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return true
    }

    /**
     * Presenter callback with the latest order info; a null orderStatus throws. While the order is
     * still processing, another check is queued with a 3-second delay; a paid, failure or unknown
     * status ends the loop inside showStatus.
     */
    override fun showOrderStatus(orderInfoResponse: GetOrderInfoResponse) {
        hideProgress()
        showStatus(orderInfoResponse.orderStatus ?: throw IllegalArgumentException("Required value was null."))
        when (orderInfoResponse.orderStatus) {
            OrderStatus.STATUS_PROCESSING -> startPolling(3)
            else -> Unit
        }
    }

    /**
     * Polling is not requested again here, so the countdown keeps running and, if nothing else
     * stops it, ends in the unknown state.
     */
    override fun showError(err: WellarenException) {
        hideProgress()
        showMessageDialog(error = err)
    }

    /**
     * Sets resultCode, which finishWithResult returns, and toggles tv_timer, tv_payment_status,
     * tv_description and iv_payment_status. Every branch except processing calls stopPolling, so
     * the timer keeps running only for processing.
     */
    private fun showStatus(status: OrderStatus) {
        when (status) {
            OrderStatus.STATUS_PROCESSING -> {
                // Keep update timer info
                resultCode = GroupType.UNKNOWN
                requireView().findViewById<WellarenTextView>(R.id.tv_timer).visible()

                // Show status view
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status).visible()
                requireView().findViewById<WellarenTextView>(R.id.tv_description).visible()

                // Render information
                requireView().findViewById<WellarenImageView>(R.id.iv_payment_status)
                    .setImageResource(R.drawable.pc_icon_transaction_processing)
                requireView().findViewById<WellarenTextView>(R.id.tv_description)
                    .setText(R.string.text_transaction_is_processing)
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status)
                    .setText(R.string.text_transaction_processing)
            }

            OrderStatus.STATUS_PAID -> {
                resultCode = GroupType.SUCCESS
                stopPolling()

                // Stop keep update timer info
                requireView().findViewById<WellarenTextView>(R.id.tv_timer).gone()

                // Show status view
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status).visible()
                requireView().findViewById<WellarenTextView>(R.id.tv_description).visible()

                // Render information
                requireView().findViewById<WellarenImageView>(R.id.iv_payment_status)
                    .setImageResource(R.drawable.pc_icon_transaction_successful)
                requireView().findViewById<WellarenTextView>(R.id.tv_description)
                    .setText(R.string.text_thank_for_using_services)
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status)
                    .setText(R.string.text_transaction_success)
            }

            // Failure hides tv_description instead of setting its text.
            OrderStatus.STATUS_FAILURE -> {
                resultCode = GroupType.FAILURE
                stopPolling()

                // Stop keep update timer info
                requireView().findViewById<WellarenTextView>(R.id.tv_timer).gone()

                // Show status view
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status).visible()
                requireView().findViewById<WellarenTextView>(R.id.tv_description).gone()

                // Render information
                requireView().findViewById<WellarenImageView>(R.id.iv_payment_status)
                    .setImageResource(R.drawable.pc_icon_transaction_failed)
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status)
                    .setText(R.string.text_transaction_failed)
            }

            // Unknown reuses the processing icon and title, but shows the customer-support
            // description and hides the timer.
            OrderStatus.STATUS_UNKNOWN -> {
                resultCode = GroupType.UNKNOWN
                stopPolling()

                // Stop keep update timer info
                requireView().findViewById<WellarenTextView>(R.id.tv_timer).gone()

                // Show status view
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status).visible()
                requireView().findViewById<WellarenTextView>(R.id.tv_description).visible()

                // Render information
                requireView().findViewById<WellarenImageView>(R.id.iv_payment_status)
                    .setImageResource(R.drawable.pc_icon_transaction_processing)
                requireView().findViewById<WellarenTextView>(R.id.tv_description)
                    .setText(R.string.text_contact_customer_support)
                requireView().findViewById<WellarenTextView>(R.id.tv_payment_status)
                    .setText(R.string.text_transaction_processing)
            }
        }
    }

    /**
     * statusRequestDelay is in seconds and the presenter takes milliseconds, so 3 becomes waitTime
     * 3000. No request is sent once the countdown has finished.
     */
    private fun startPolling(statusRequestDelay: Long) {
        if (statusTimer != null && statusTimer?.finished == true) {
            return
        }
        presenter.checkOrderStatus(
            orderId = paycodeWrapperData.orderId.toString(),
            waitTime = statusRequestDelay * 1000
        )
    }

    /**
     * Clearing statusTimer here makes finishWithResult treat the order as settled and skip its
     * warning dialog.
     */
    private fun stopPolling() {
        statusTimer?.cancel()
        statusTimer = null

        presenter.cancel()
    }

    /**
     * While a countdown exists and has not finished, the user must confirm first. Confirming
     * finishes with type UNKNOWN, code -1 and an empty message, whatever resultCode holds.
     * Otherwise it finishes with resultCode plus the code and message from paymentResponseData.
     */
    fun finishWithResult() {
        if (statusTimer != null && !statusTimer!!.finished) {
            showMessageDialog {
                setMessage(R.string.text_done_when_processing_warning)
                negative(getString(R.string.text_no))
                positive(getString(R.string.text_yes)) {
                    WellarenPaycodeSDK.finish(
                        this@PrepaidResultFragment, PaycodeResultResponse.create(
                        type = GroupType.UNKNOWN,
                        code = -1,
                        message = "",
                        result = PaycodeResult.fromResponse(
                            response = paycodeWrapperData,
                            data = paymentResponseData.data
                        )
                    ))
                }
            }
            return
        }
        WellarenPaycodeSDK.finish(
            this@PrepaidResultFragment,
            PaycodeResultResponse.create(
                type = resultCode,
                code = paymentResponseData.code,
                message = paymentResponseData.message,
                result = PaycodeResult.fromResponse(
                paycodeWrapperData,
                paymentResponseData.data
            )
        ))
    }

    // Counts down 62 seconds, ticking once per second
    private class StatusTimer(
        private val onTickAction: (Long) -> Unit,
        private val onFinishAction: (() -> Unit)? = null
    ) : CountDownTimer(62000, 1000) {

        /**
         * Set only by onFinish; cancel() leaves it false, which is why stopPolling also drops the
         * reference.
         */
        var finished: Boolean = false
            private set

        override fun onFinish() {
            finished = true
            onFinishAction?.invoke()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, then one more second is taken off; for example, 61500 ms
            // left gives 61 - 1 = 60 shown.
            val seconds = (millisUntilFinished / 1000) - 1
            onTickAction(seconds)
        }
    }

    companion object
}
