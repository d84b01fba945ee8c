/*
 * Runs one of three payment SDK flows and returns its outcome to whoever launched it. Callers
 * build the launch Intent with the companion's invoke (order payment) or invokePayBill (paybill or
 * paycode). onCreate chooses the flow by whether INTENT_REQUEST_CODE is present, decodes the JSON
 * extras with Gson, and passes them to startWellaren or startWellarenPayBill. Each flow hands the
 * SDK one of three lazy listeners, which packs the result into an Intent, sets RESULT_OK and
 * finishes the activity. The extra key strings are shared by the builders, onCreate and the
 * listeners, so renaming one means renaming it in all of them.
 */
package com.zenmenia.mobilecustomer.zenmenia_new

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.example.wellaren_payment_sdk_sample.SampleConfig
import com.example.wellaren_payment_sdk_sample.SampleConverter
import com.example.wellaren_payment_sdk_sample.SampleMerchant
import com.example.wellaren_payment_sdk_sample.SampleOrder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenmenia.mobilecustomer.R

import vn.wellaren.model.Language
import vn.wellaren.model.WellarenEnvironment
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.data.model.PaybillConfig
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paycodesdk.WellarenPaycodeConfig
import vn.wellaren.paycodesdk.WellarenPaycodeMerchant
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paymentsdk.OnWellarenPaymentCompleteListener
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ResponseObject

class WellarenActivity : AppCompatActivity() {
    companion object{
        /**
         * As an operator, invoke lets callers write WellarenActivity(context, ...) to get the
         * Intent. The three strings are JSON that onCreate decodes into SampleOrder,
         * SampleMerchant and SampleConfig. No INTENT_REQUEST_CODE is added, so onCreate reads the
         * default -1 and takes the order-payment path.
         */
        operator fun invoke(
            context: Context,
            response: String,
            merchant: String,
            config: String,
            cashAmount: Double
        ) = Intent(context, WellarenActivity::class.java).apply {
            // These keys must match the ones read in onCreate. WELLAREN_SECRET_KEY carries the
            // SampleConfig JSON, not only a key.
            putExtra("WELLAREN_ORDER_RESPONSE", response)
            putExtra("WELLAREN_MERCHANT", merchant)
            putExtra("WELLAREN_SECRET_KEY", config)
            putExtra("WELLAREN_CASH_AMOUNT", cashAmount)
        }

        /**
         * Carries no order and no cash amount, because onCreate reads only the merchant and config
         * extras when a request code is present.
         */
        fun invokePayBill(
            context: Context,
            merchant: String,
            config: String,
            requestCode: Int
        ) = Intent(context, WellarenActivity::class.java).apply {
            putExtra("WELLAREN_MERCHANT", merchant)
            putExtra("WELLAREN_SECRET_KEY", config)
            // Only 1001 (paybill) and 1002 (paycode) start a flow in startWellarenPayBill. Other
            // values start nothing.
            putExtra("INTENT_REQUEST_CODE", requestCode)
        }
    }

    /**
     * Built on first access, which happens when startWellaren passes it to pay. responseObject is
     * nullable, so the caller may find no object under WELLAREN_RESPONSE_OBJECT even though the
     * result is RESULT_OK.
     */
    private val listener: OnWellarenPaymentCompleteListener by lazy {
        object : OnWellarenPaymentCompleteListener {
            override fun onPaymentComplete(
                groupType: Int, responseObject: ResponseObject?
            ) {
                val intentBack = Intent().apply {
                    putExtra("WELLAREN_GROUP_TYPE", groupType)
                    putExtra("WELLAREN_RESPONSE_OBJECT", responseObject)
                }
                // setResult must come before finish so the caller receives this Intent. finish
                // then closes the activity, returning control to the caller.
                setResult(Activity.RESULT_OK, intentBack)
                finish()
            }
        }
    }

    private val paybillListener: WellarenPaybillSDK.OnPaybillResultListener by lazy {
        object : WellarenPaybillSDK.OnPaybillResultListener {
            override fun onResult(data: PaybillResultResponse) {
                // Paybill and paycode results share the WELLAREN_RESPONSE_OBJECT key and carry no
                // group type, so the caller tells them apart by its own request code.
                val intentBack = Intent().apply {
                    putExtra("WELLAREN_RESPONSE_OBJECT", data)
                }
                setResult(Activity.RESULT_OK, intentBack)
                finish()
            }
        }
    }

    private val paycodeListener: WellarenPaycodeSDK.OnPaycodeResultListener by lazy {
        object : WellarenPaycodeSDK.OnPaycodeResultListener {
            override fun onResult(result: PaycodeResultResponse) {
                val intentBack = Intent().apply {
                    putExtra("WELLAREN_RESPONSE_OBJECT", result)
                }
                setResult(Activity.RESULT_OK, intentBack)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 is the default when the extra is absent, as with the invoke builder. Any other value,
        // including codes other than 1001 and 1002, goes to the else branch.
        val intentRequestCode =
            intent.getIntExtra("INTENT_REQUEST_CODE", -1)
        if (intentRequestCode == -1) {
            // Missing string extras fall back to an empty string, and a missing cash amount falls
            // back to 0.0.
            val responseString =
                intent.getStringExtra("WELLAREN_ORDER_RESPONSE") ?: ""
            val merchantString =
                intent.getStringExtra("WELLAREN_MERCHANT") ?: ""
            val configString =
                intent.getStringExtra("WELLAREN_SECRET_KEY") ?: ""
            val cashAmount = intent.getDoubleExtra("WELLAREN_CASH_AMOUNT", 0.0)

            val gson = Gson()
            // copy replaces whatever cashAmount the JSON held with the separate extra. For
            // example, JSON with cashAmount 0 and an extra of 50000.0 yields an order with
            // cashAmount 50000.0.
            val response =
                gson.fromJson<SampleOrder>(
                    responseString,
                    object : TypeToken<SampleOrder>() {}.type
                ).copy(
                    cashAmount = cashAmount
                )


            val merchant = gson.fromJson(merchantString, SampleMerchant::class.java)
            val sampleConfig = gson.fromJson(configString, SampleConfig::class.java)

            // The !! operators throw NullPointerException if Gson produced null for the merchant
            // or the config.
            startWellaren(response, merchant!!, sampleConfig!!)
        } else {
            val merchantString =
                intent.getStringExtra("WELLAREN_MERCHANT") ?: ""
            val configString =
                intent.getStringExtra("WELLAREN_SECRET_KEY") ?: ""
            val gson = Gson()
            val merchant = gson.fromJson(merchantString, SampleMerchant::class.java)

            val sampleConfig = gson.fromJson(configString, SampleConfig::class.java)
            // The request code is passed through unchanged, and startWellarenPayBill chooses the
            // flow from it.
            startWellarenPayBill(
                merchant!!,
                sampleConfig!!,
                intentRequestCode
            )
        }
    }

    private fun startWellaren(
        data: SampleOrder,
        merchant: SampleMerchant,
        config: SampleConfig
    ) {
        // Merchant id and secret key come from SampleMerchant, and the environment comes from
        // SampleConfig. This merchant is the only one of the three flows' merchants that is given
        // a converter.
        val wellarenMerchant = WellarenMerchant.newBuilder()
            .merchantId(merchant.merchantId)
            .secretKey(merchant.secretKey)
            .environment(getEnvironment(config.environment))
            .converter(SampleConverter.create())
            .build()

        // Step 1: Initialize WellarenSDK with merchant information
        WellarenPaymentSDK.initialize(application, wellarenMerchant)


        // Step 2: Config PaymentOption
        val paymentOption = PaymentOption.newBuilder()
            .withStyleResId(R.style.WellarenSdkTheme_Blue)
            .withLanguage(getLanguage(config.language))
            .withUserId(config.userId)
            .withSupportedPaymentMethods(getSelectedMethod(
                config.paymentMethod.toInt()
            ))
            .withBankCode(config.bankCode)
            .withAppCode(config.appCode)
            .withCustomerPhone(config.phoneNumber)
            .withCustomerEmail(config.email)
            .build()

        // Step 3: Trigger pay with order response, within the above initialized configuration.
        WellarenPaymentSDK.pay(this, data, paymentOption, listener)

    }

    /**
     * 1 maps to DEVELOPMENT. Every other value, for example 0 or 2, maps to PRODUCTION.
     */
    private fun getEnvironment(env: Int): WellarenEnvironment {
        return if (env == 1) WellarenEnvironment.DEVELOPMENT
        else WellarenEnvironment.PRODUCTION
    }

    /**
     * 0 maps to VIETNAMESE. Every other value, for example 1, maps to ENGLISH. The same mapping is
     * used by all three flows.
     */
    private fun getLanguage(language: Int): Language {
        return if (language == 0) Language.VIETNAMESE
        else Language.ENGLISH
    }

    /**
     * Only forwards the index; PaymentMethod's own indexing operator turns it into the list of
     * methods.
     */
    private fun getSelectedMethod(selectedMethod: Int): List<PaymentMethod> {
        return PaymentMethod[selectedMethod]
    }

    private fun startWellarenPayBill(
        merchant: SampleMerchant,
        config: SampleConfig,
        requestCode: Int
    ) {
        when (requestCode) {
            // Paybill flow
            1001 -> {
                // The paybill merchant carries only id, secret key and environment, with no
                // converter as in startWellaren.
                val wellarenMerchant = WellarenMerchant.newBuilder()
                    .merchantId(merchant.merchantId)
                    .secretKey(merchant.secretKey)
                    .environment(getEnvironment(config.environment))
                    .build()

                val paymentConfig = PaybillConfig.newBuilder()
                    .withServiceId("")
                    .withProviderId("")
                    .withCustomerCode("")
                    .withCustomerEmail(config.email)
                    .withCustomerPhone(config.phoneNumber)
                    .withLanguage(getLanguage(config.language))
                    // Declare style that you want to apply to payment screen
                    .withStyleResId(R.style.primaryTheme)
                    .build()

                // Reset SDK instances, then initialize with merchant information and start
                WellarenPaybillSDK.clearInstance()
                WellarenPaymentSDK.clearInstance()
                WellarenPaybillSDK.initialize(application, wellarenMerchant)
                // The SDK gets this activity and paybillListener, so the activity stays open until
                // that listener's onResult finishes it.
                WellarenPaybillSDK.start(this, paymentConfig, paybillListener)
            }

            // Paycode flow
            1002 -> {
                // The paycode SDK takes its own merchant type, filled with the same three fields
                // as the paybill merchant.
                val wellarenMerchant = WellarenPaycodeMerchant.newBuilder()
                    .merchantId(merchant.merchantId)
                    .secretKey(merchant.secretKey)
                    .environment(getEnvironment(config.environment))
                    .build()

                // Config SDK
                val wellarenPaycodeConfig = WellarenPaycodeConfig.Builder()
                    .withLanguage(getLanguage(config.language))
                    .withCustomerEmail(config.email)
                    .withStyleResId(R.style.primaryTheme)
                    .build()

                // Start PayCode SDK; the result arrives in paycodeListener
                WellarenPaycodeSDK.clearInstance()
                // The clear, initialize, start sequence matches the paybill branch. initialize
                // must run before start so the SDK has the merchant when the flow begins.
                WellarenPaymentSDK.clearInstance()
                WellarenPaycodeSDK.initialize(application, wellarenMerchant)
                WellarenPaycodeSDK.start(this, wellarenPaycodeConfig, paycodeListener)
            }
        }

    }
}
