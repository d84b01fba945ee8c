// Stand-in for the payment gateway SDK (outside code and a billing service that can't be had
// here). It turns the data into an Order through the merchant's OrderConverter and answers the
// listener once: unpaid (FAILURE with a message), since no payment can be made. Only a test may
// make it answer paid, through setAnswerPaidForTests.
package vn.wellaren.paymentsdk

import android.app.Application
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import vn.wellaren.model.Language
import vn.wellaren.model.Order
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject

object WellarenPaymentSDK {
    private const val GROUP_FAILURE = -1
    private const val GROUP_SUCCESS = 0

    @Volatile
    private var merchant: WellarenMerchant? = null

    @Volatile
    private var listener: OnWellarenPaymentCompleteListener? = null

    @Volatile
    private var answerPaid = false

    /**
     * A later call replaces the merchant: the order flow initialises the SDK with its own
     * converter after the bill or code SDK initialised it with theirs.
     */
    @JvmStatic
    fun initialize(application: Application, merchant: WellarenMerchant) {
        this.merchant = merchant
    }

    @JvmStatic
    fun clearInstance() {
        merchant = null
        listener = null
    }

    @JvmStatic
    fun <T> pay(activity: AppCompatActivity, data: T, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) {
        start(activity, data, option, listener)
    }

    @JvmStatic
    fun selectMethod(activity: AppCompatActivity, order: Order, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) {
        start(activity, order, option, listener)
    }

    /**
     * A payment still running then answers no one.
     */
    @JvmStatic
    fun unregisterOnPaymentCompleteListener() {
        listener = null
    }

    /**
     * For tests only: makes the following payments answer paid (SUCCESS) instead of unpaid.
     */
    @JvmStatic
    fun setAnswerPaidForTests(paid: Boolean) {
        answerPaid = paid
    }

    private fun <T> start(activity: AppCompatActivity, data: T, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) {
        val merchant = merchant ?: throw IllegalStateException("WellarenPaymentSDK has to be initialized before use")
        val converter = merchant.converter ?: throw IllegalStateException("The merchant has no OrderConverter")
        val order = converter.convert(data)
        this.listener = listener
        Handler(activity.mainLooper).post { answer(order, option, listener) }
    }

    private fun answer(order: Order, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) {
        if (this.listener !== listener) return
        this.listener = null
        if (answerPaid) {
            val paid = ResponseData.create(option.authToken, order.orderId, option.customerEmail, null,
                order.orderName, null, 0.0, order.totalAmount)
            listener.onPaymentComplete(GROUP_SUCCESS, ResponseObject(GROUP_SUCCESS, "", paid))
        } else {
            val message = if (option.language == Language.VIETNAMESE) "Không có cổng thanh toán: đơn hàng chưa được thanh toán"
            else "No payment gateway is available: the order was not paid"
            listener.onPaymentComplete(GROUP_FAILURE, ResponseObject(GROUP_FAILURE, message, null))
        }
    }
}
