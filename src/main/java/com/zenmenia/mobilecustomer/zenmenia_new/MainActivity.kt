/*
 * Hosts the Flutter UI and links it to native features through named method channels: incoming
 * video-call notifications, identity document and face checks through an external SDK, payment
 * flows through ZaloPay and Wellaren activities, a PIN-encryption helper, deep links and opening
 * URLs in a browser. Notification intents arrive in onCreate or onNewIntent and go through
 * handlerNotification. That method either opens CallActivity or forwards accept or cancel data on
 * the shared pushKitModule channel. Activities started for a result report back through
 * onActivityResult, which chooses the channel by request code and, for eKYC, by the isCompareFace
 * flag. configureFlutterEngine creates every channel, and the handlers that dereference channel
 * fields with !! rely on it having run.
 */
package com.zenmenia.mobilecustomer.zenmenia_new

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Base64OutputStream
import android.view.KeyEvent
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.wellaren_payment_sdk_sample.SampleResponse
import com.google.gson.Gson
import com.zenmenia.mobilecustomer.BuildConfig
import com.zenmenia.mobilecustomer.R
import com.telviren.idg.sdk.activity.VnptIdentityActivity
import com.telviren.idg.sdk.activity.VnptPortraitActivity
import com.telviren.idg.sdk.utils.SDKEnum
import io.flutter.Log
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import org.json.JSONObject
import vn.wellaren.core.ext.orZero
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.zalopay.sdk.Environment
import vn.zalopay.sdk.ZaloPayError
import vn.zalopay.sdk.ZaloPaySDK
import vn.zalopay.sdk.listeners.PayOrderListener

class MainActivity : FlutterFragmentActivity() {
    /**
     * Ids and names for the two notification channels created in onCreate. The _LOW pair backs the
     * silent status notification built by buildNotificationLow.
     */
    private val CHANNEL_ID = "Northwind_video_call"
    private val CHANNEL_ID_LOW = "Northwind_video_call_l"
    private val CHANNEL_NAME = "Northwind_Video_Call"
    private val CHANNEL_NAME_LOW = "Northwind_Video_Call_l"
    /**
     * One description shared by both channels.
     */
    private val CHANNEL_DESCRIPTION = "Cuộc goi video Northwind"

    /**
     * Last intent passed to handlerNotification. The checkCall handler reads its AcceptCall extra
     * once and then clears it.
     */
    private var intentCall: Intent? = null
    /**
     * Set once Dart sends checkCall or called. After that, checkCall no longer replays intentCall.
     */
    private var isCheckCall = false

    /**
     * Result of the latest call on any of the three Wellaren channels. onActivityResult answers
     * through it, so a second call made before the first activity returns replaces the call that
     * gets answered.
     */
    private lateinit var resultCallback: MethodChannel.Result

    private var checkCall: MethodChannel? = null
    private var channelOpenDefaultBrowser: MethodChannel? = null
    /**
     * Kept as a field because the PayOrderListener callbacks push the outcome back on this channel
     * after answering the original call.
     */
    internal var channelZaloPay: MethodChannel? = null
    private var channelDeeplink: MethodChannel? = null

    private var channelKyc: MethodChannel? = null

    /**
     * Set by eKyc_compare_face. It is cleared by the two document launches and after a
     * compare-face result is read.
     */
    private var isCompareFace = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 27+ these activity attributes are used, but the window flags below are still
        // added on every version, so older releases also wake and show over the lock screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
        }

        val flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        window.addFlags(flags)

        // Both channels are built on every start. Recreating an existing channel id keeps the
        // importance the system already stored for it.
        createNotificationChannel(this, true)
        createNotificationChannel(this, false)

        // The starting intent may carry call extras from a notification, so it goes through the
        // same path as later intents.
        handlerNotification(intent)

        // The flavor is compared case-insensitively. Only "product" selects the production ZaloPay
        // environment; every other flavor uses the sandbox.
        val flavor = BuildConfig.FLAVOR.lowercase(Locale.ROOT)

        if (flavor == "product") {
            ZaloPaySDK.init(ZALOPAY_APP_ID, Environment.PRODUCTION)
        } else {
            ZaloPaySDK.init(ZALOPAY_APP_ID, Environment.SANDBOX)
        }
    }

    /**
     * Builds a silent, auto-cancelling, low-priority notification on the low channel. Its text
     * reports a declined call when isCancel is true and a received call otherwise.
     */
    private fun buildNotificationLow(isCancel: Boolean): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID_LOW)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle("Northwind")
            .setContentText(if (isCancel) " Bạn đã từ chối cuộc gọi" else "Đã nhận cuộc gọi")
            .setAutoCancel(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        return builder.build()
    }

    /**
     * Runs for every intent, whether or not it comes from a call notification. When extras exist,
     * it posts the status notification, schedules its removal, stops NotificationHandler's delayed
     * notification, and acts on at most one of DataNotification, AcceptCall or CancelCall, in that
     * order of priority.
     */
    private fun handlerNotification(intent: Intent?) {
        // Stored even when null, so a later plain intent clears a pending accept before checkCall
        // can read it.
        intentCall = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val dataNotification = extras.getString("DataNotification")
                val acceptCall = extras.getString("AcceptCall")
                val cancelCall = extras.getString("CancelCall")

                val notificationManager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The same id is canceled in the delayed block below.
                val id = 1287424
                notificationManager.notify("nw123", id, buildNotificationLow(cancelCall != null))

                // Posted on the decor view, so it runs on the main thread about 300 ms later.
                // cancelAll also removes any other notification this app is showing.
                window.decorView.postDelayed({
                    notificationManager.cancel(id)
                    NotificationManagerCompat.from(this).cancelAll()
                }, 300)

                // Runs for any intent with extras, not only for call intents.
                NotificationHandler.stopDelayedNotification()

                // DataNotification wins: it opens CallActivity with the raw payload, and the
                // accept and cancel branches are skipped.
                if (dataNotification != null) {
                    startActivity(Intent(this, CallActivity::class.java).apply {
                        putExtra("DataNotification", dataNotification)
                    })
                } else if (acceptCall != null) {
                    // AcceptCall is a JSON string. JSONObject.get throws JSONException when any of
                    // source, eventType, joinUrl or callId is missing, so all four keys are
                    // required.
                    val json = JSONObject(acceptCall)
                    val newMap = hashMapOf(
                        "source" to json.get("source"),
                        "eventType" to json.get("eventType"),
                        "joinUrl" to json.get("joinUrl"),
                        "callId" to json.get("callId")
                    )
                    // Safe call. If no engine has set channelVideoCall yet, nothing is sent here,
                    // and the checkCall handler can replay the accept from intentCall once Dart
                    // asks.
                    channelVideoCall?.invokeMethod("accept_call", newMap)
                } else if (cancelCall != null) {
                    val json = JSONObject(cancelCall)
                    val newMap = hashMapOf(
                        "source" to json.get("source"),
                        "eventType" to json.get("eventType"),
                        "joinUrl" to json.get("joinUrl"),
                        "callId" to json.get("callId")
                    )
                    // Cancel has no replay path. With channelVideoCall still null, it is not
                    // delivered.
                    channelVideoCall?.invokeMethod("cancel_call", newMap)
                }
            }
        }
    }

    /**
     * Registers plugins, then creates every channel and handler. handlerNotification,
     * onActivityResult and onNewIntent later use the channel fields assigned here.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val channelFlavor =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flavor")
        // Answers every method on this channel with the build flavor, whatever the method name.
        channelFlavor.setMethodCallHandler { _, result ->
            result.success(BuildConfig.FLAVOR)
        }

        channelOpenDefaultBrowser =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "openBrowser")
        // Held in the companion object, so one reference is shared by all instances of this
        // activity and is replaced each time an engine is configured.
        channelVideoCall =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "pushKitModule")
        checkCall = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "checkDataCall")
        channelKyc = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "e_kyc_sdk")
        channelDeeplink =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "handleDeepLink")

        // Event from flutter
        checkCall?.setMethodCallHandler { call, result ->
            val callMethod = call.method
            // The first checkCall replays a pending AcceptCall from the stored intent. It then
            // clears intentCall and sets isCheckCall, so later checkCall calls do nothing.
            if (callMethod == "checkCall") {
                if (!isCheckCall) {
                    intentCall?.apply {
                        val extras = this.extras
                        if (extras != null) {
                            val acceptCall = extras.getString("AcceptCall")

                            if (acceptCall != null) {
                                val json = JSONObject(acceptCall)
                                val newMap = hashMapOf(
                                    "source" to json.get("source"),
                                    "eventType" to json.get("eventType"),
                                    "joinUrl" to json.get("joinUrl"),
                                    "callId" to json.get("callId")
                                )
                                channelVideoCall?.invokeMethod("accept_call", newMap)
                            }
                        }
                    }

                    intentCall = null
                    isCheckCall = true
                }
            } else if (callMethod == "called") {
                // Marks the check as done without replaying, so a stored accept is never sent
                // through this handler afterwards.
                isCheckCall = true
            }
        }

        // Three methods each start an identity SDK activity with request code 1. They are tested
        // with separate ifs, and the outcome comes back through onActivityResult rather than
        // through result.
        channelKyc!!.setMethodCallHandler { call, result ->
            if (call.method == "start_eKyc") {
                isCompareFace = false
                val intent = Intent(this, VnptIdentityActivity::class.java)
                @Suppress("UNCHECKED_CAST")
                val listToken = call.arguments as List<String>
                if (listToken.size > 2) {
                    intent.putExtra("TOKEN_ID", listToken[0])
                    intent.putExtra("TOKEN_KEY", listToken[1])
                    intent.putExtra("ACCESS_TOKEN", listToken[2])
                }
                // Plain identity card with face liveness, card liveness and masked-face checks,
                // front camera, and Vietnamese language.
                intent.putExtra(
                    "DOCUMENT_TYPE",
                    SDKEnum.DocumentTypeEnum.IDENTITY_CARD.value
                )
                intent.putExtra(
                    "VERSION_SDK",
                    SDKEnum.VersionSDKEnum.ADVANCED.value
                )
                intent.putExtra("IS_SHOW_TUTORIAL", true)
                intent.putExtra(
                    "CAMERA_POSITION_FOR_PORTRAIT",
                    SDKEnum.CameraTypeEnum.FRONT.value
                )
                intent.putExtra(
                    "CHECK_LIVENESS_FACE",
                    SDKEnum.ModeCheckLiveNessFace.iBETA.value
                )
                intent.putExtra("IS_VERIFY_FACE_FLOW", true)
                intent.putExtra("LOGO", "logo.jpg")
                intent.putExtra("IS_ENABLE_GOT_IT", true)
                intent.putExtra("IS_CHECK_MASKED_FACE", true)
                intent.putExtra("IS_CHECK_LIVENESS_CARD", true)
                intent.putExtra("CHALLENGE_CODE", "Northwind")
                intent.putExtra(
                    "LANGUAGE_SDK",
                    SDKEnum.LanguageEnum.VIETNAMESE.value
                );

                intent.putExtra(
                    "TYPE_VALIDATE_DOCUMENT",
                    SDKEnum.TypeValidateDocument.Basic.value
                );

                startActivityForResult(intent, 1)
            }
            // Same options as start_eKyc, except the chip ID card document type and QR scanning
            // are enabled.
            if (call.method == "start_eKyc_cccd_chip") {
                isCompareFace = false
                val intent = Intent(this, VnptIdentityActivity::class.java)
                @Suppress("UNCHECKED_CAST")
                val listToken = call.arguments as List<String>
                if (listToken.size > 2) {
                    intent.putExtra("TOKEN_ID", listToken[0])
                    intent.putExtra("TOKEN_KEY", listToken[1])
                    intent.putExtra("ACCESS_TOKEN", listToken[2])
                }
                intent.putExtra(
                    "DOCUMENT_TYPE",
                    SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.value
                )
                intent.putExtra(
                    "VERSION_SDK",
                    SDKEnum.VersionSDKEnum.ADVANCED.value
                )
                intent.putExtra("IS_SHOW_TUTORIAL", true)
                intent.putExtra(
                    "CAMERA_POSITION_FOR_PORTRAIT",
                    SDKEnum.CameraTypeEnum.FRONT.value
                )
                intent.putExtra(
                    "CHECK_LIVENESS_FACE",
                    SDKEnum.ModeCheckLiveNessFace.iBETA.value
                )
                intent.putExtra("IS_VERIFY_FACE_FLOW", true)
                intent.putExtra("LOGO", "logo.jpg")
                intent.putExtra("IS_ENABLE_GOT_IT", true)
                intent.putExtra("IS_CHECK_MASKED_FACE", true)
                intent.putExtra("IS_CHECK_LIVENESS_CARD", true)
                intent.putExtra("CHALLENGE_CODE", "Northwind")
                intent.putExtra(
                    "LANGUAGE_SDK",
                    SDKEnum.LanguageEnum.VIETNAMESE.value
                );

                intent.putExtra(
                    "TYPE_VALIDATE_DOCUMENT",
                    SDKEnum.TypeValidateDocument.Basic.value
                );

                intent.putExtra("IS_ENABLE_SCAN_QR", true)

                startActivityForResult(intent, 1)
            }
            // Starts the portrait activity to compare a face. It needs four strings (size > 3),
            // the fourth being the hash of the image to compare against. isCompareFace is set
            // first so the result is read as a compare result.
            if (call.method == "eKyc_compare_face") {
                isCompareFace = true
                val intent = Intent(this, VnptPortraitActivity::class.java)

                @Suppress("UNCHECKED_CAST") val listToken = call.arguments as List<String>
                if (listToken.size > 3) {
                    intent.putExtra("TOKEN_ID", listToken[0])
                    intent.putExtra("TOKEN_KEY", listToken[1])
                    intent.putExtra("ACCESS_TOKEN", listToken[2])
                    intent.putExtra("HASH_IMAGE_COMPARE", listToken[3])
                }
                intent.putExtra("IS_COMPARE_FACES", true)
                intent.putExtra("IS_COMPARE_FLOW", true)
                intent.putExtra("IS_SHOW_TUTORIAL", true)
                intent.putExtra(
                    "CAMERA_POSITION_FOR_PORTRAIT",
                    SDKEnum.CameraTypeEnum.FRONT.value
                )
                intent.putExtra("LOGO", "logo.jpg")
                intent.putExtra("IS_ENABLE_GOT_IT", true)
                intent.putExtra("IS_CHECK_MASKED_FACE", true)

                intent.putExtra(
                    "CHECK_LIVENESS_FACE",
                    SDKEnum.ModeCheckLiveNessFace.iBETA.value
                );
                intent.putExtra(
                    "VERSION_SDK",
                    SDKEnum.VersionSDKEnum.ADVANCED.value
                );
                intent.putExtra(
                    "LANGUAGE_SDK",
                    SDKEnum.LanguageEnum.VIETNAMESE.value
                );

                startActivityForResult(intent, 1)
            }
        }

        // Expects exactly two strings and passes them to EnPinUtils.createSetPinEncryptedPayload.
        // The returned payload is serialized to JSON with Gson; exceptions, including a failed
        // cast, are only logged.
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "genAESKey")
        channel.setMethodCallHandler { call, result ->
            try {
                @Suppress("UNCHECKED_CAST")
                val listToken = call.arguments as List<String>
                if (listToken.size == 2) {
                    val encrypt = EnPinUtils.createSetPinEncryptedPayload(
                        listToken[0], listToken[1]
                    )
                    result.success(Gson().toJson(encrypt))
                }
            } catch (e: Exception) {
                Log.d("configureFlutterEngine", e.toString())
            }
        }

        // Only openChromeBrowser is handled, with the URL as a String argument. No result is sent
        // back.
        channelOpenDefaultBrowser?.setMethodCallHandler { call, result ->
            when (call.method) {
                "openChromeBrowser" -> {
                    val getDeepLink = call.arguments as String
                    openBrowser(getDeepLink)
                }
            }
        }

        // Stores the result before dispatch, so onActivityResult answers this call after the
        // payment activity returns. Unknown methods are answered at once with notImplemented.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "vn.wellaren.paymentsdk")
            .setMethodCallHandler { call, result ->
                resultCallback = result
                when (call.method) {
                    "pay" -> {
                        // orEmpty turns a missing string into "", and orZero turns a missing
                        // amount into zero, so the activity always receives non-null values.
                        val response = call.argument<String?>("Response").orEmpty()
                        val wellarenMerchant = call.argument<String?>("WellarenMerchant").orEmpty()
                        val wellarenConfig = call.argument<String?>("WellarenConfig").orEmpty()
                        val cashAmount = call.argument<Double?>("CashAmount").orZero()
                        startWellaren(response, wellarenMerchant, wellarenConfig, cashAmount)
                    }
                    else -> resultCallback.notImplemented()
                }
            }

        channelZaloPay = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "zaloPayment")
        // zptoken must be present, or the !! throws. Each listener callback answers the call with
        // a status text and also sends zaloPayResult on the same channel with a route code.
        channelZaloPay!!.setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
            if (methodCall.method == "payOrder") {
                val zpToken = methodCall.argument<String>("zptoken")!!
                ZaloPaySDK.getInstance()
                    .payOrder(this, zpToken, "northwindloanapp://loanZaloPayResult", object : PayOrderListener {
                        override fun onPaymentSucceeded(
                            transactionId: String,
                            transToken: String,
                            appTransID: String?
                        ) {
                            result.success("Payment Success")
                            channelZaloPay!!.invokeMethod("zaloPayResult", "loanZaloPayResult")
                        }

                        override fun onPaymentCanceled(zpTransToken: String?, appTransID: String?) {
                            result.success("User Canceled")
                            channelZaloPay!!.invokeMethod("zaloPayResult", "loanZaloPayResultFail")
                        }

                        override fun onPaymentError(
                            zaloPayErrorCode: ZaloPayError?,
                            zpTransToken: String?,
                            appTransID: String?
                        ) {
                            result.success("Payment failed")
                            // A missing payment app is reported as loanZaloPayResultNoApp. Every
                            // other error uses the same code as a cancel.
                            if (zaloPayErrorCode == ZaloPayError.PAYMENT_APP_NOT_FOUND) {
                                channelZaloPay!!.invokeMethod(
                                    "zaloPayResult",
                                    "loanZaloPayResultNoApp"
                                )
                            } else {
                                channelZaloPay!!.invokeMethod(
                                    "zaloPayResult",
                                    "loanZaloPayResultFail"
                                )
                            }
                        }
                    })
            } else {
                // Unknown methods are answered with success("Payment failed"), not with
                // notImplemented.
                Log.d("[METHOD CALLER] ", "Method Not Implemented")
                result.success("Payment failed")
            }
        }

        // Starts the bill-payment activity built by WellarenActivity.invokePayBill with
        // REQUEST_CODE_PAYBILL, both inside the intent and as the result request code.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "vn.wellaren.paybillsdk")
            .setMethodCallHandler { call, result ->
                resultCallback = result
                when (call.method) {
                    "paybill_start" -> {
                        startActivityForResult(
                            WellarenActivity.invokePayBill(
                                this,
                                call.argument<String?>("WellarenMerchant").orEmpty(),
                                call.argument<String?>("WellarenConfig").orEmpty(),
                                REQUEST_CODE_PAYBILL
                            ), REQUEST_CODE_PAYBILL
                        )
                    }
                    else -> resultCallback.notImplemented()
                }
            }

        // Also built with invokePayBill. Only the request code REQUEST_CODE_PAYCODE differs, and
        // it is what onActivityResult uses to decode the result as a PaycodeResultResponse.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "vn.wellaren.paycodesdk").setMethodCallHandler { call, result ->
            resultCallback = result
            when (call.method) {
                "paycode_start" -> {
                    startActivityForResult(
                        WellarenActivity.invokePayBill(
                            this,
                            call.argument<String?>("WellarenMerchant").orEmpty(),
                            call.argument<String?>("WellarenConfig").orEmpty(),
                            REQUEST_CODE_PAYCODE
                        ), REQUEST_CODE_PAYCODE
                    )
                }
                else -> resultCallback.notImplemented()
            }
        }
    }

    /**
     * Starts the general payment activity under REQUEST_CODE (999); its result is handled by the
     * RESULT_OK block in onActivityResult.
     */
    @Suppress("SameParameterValue")
    private fun startWellaren(response: String, wellarenMerchant: String, wellarenConfig: String, cashAmount: Double) {
        startActivityForResult(
            WellarenActivity.invoke(this, response, wellarenMerchant, wellarenConfig, cashAmount),
            REQUEST_CODE
        )
    }

    /**
     * The blocks below are separate ifs, not else-if. The second block runs for every request code
     * that returns RESULT_OK with data, including 1, 1001 and 1002, before the paybill and paycode
     * blocks run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The three eKYC launches all use request code 1. isCompareFace tells them apart: the
        // compare-face handler sets it before launching, and the other two handlers clear it.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                if(!isCompareFace){
                    // The near portrait and both full card image paths are required. A missing
                    // path or an unreadable file throws, and the empty catch drops the whole
                    // result, so no result_eKyc is sent.
                    val infoResult = data?.getStringExtra("INFO_RESULT")
                    val pathImage = data?.getStringExtra("PORTRAIT_NEAR_IMAGE")
                    val strLiveNessFace: String? = convertImageFileToBase64(File(pathImage!!))
                    val pathImageCardFront = data?.getStringExtra("FRONT_IMAGE_FULL")
                    val strLiveNessCardFront: String? = convertImageFileToBase64(File(pathImageCardFront!!))
                    val pathImageCardRear = data?.getStringExtra("REAR_IMAGE_FULL")
                    val strLiveNessCardBack: String? = convertImageFileToBase64(File(pathImageCardRear!!))
                    val strPathFace = data?.getStringExtra("PORTRAIT_FAR_IMAGE")
                    val strPathCardFront = data?.getStringExtra("FRONT_IMAGE_FULL")
                    val strPathCardRear = data?.getStringExtra("REAR_IMAGE_FULL")
                    val strPathPortraitImage = data?.getStringExtra("PORTRAIT_IMAGE")
                    val strPathPortraitFarImage = data?.getStringExtra("PORTRAIT_FAR_IMAGE")
                    val strPathFontImage = data?.getStringExtra("FRONT_IMAGE")
                    val strPathRearImage = data?.getStringExtra("REAR_IMAGE")
                    val strPathlivenessCardFontResult = data?.getStringExtra("LIVENESS_CARD_FRONT_RESULT")
                    val strMaskFaceResult = data?.getStringExtra("MASKED_FACE_RESULT")
                    val strCompareResult = data?.getStringExtra("COMPARE_RESULT")
                    val strLivenNessCardRearResult = data?.getStringExtra("LIVENESS_CARD_REAR_RESULT")
                    val strLivenNessFaceResult = data?.getStringExtra("LIVENESS_FACE_RESULT")
                    val strLivenNessCardFrontResult = data?.getStringExtra("LIVENESS_CARD_FRONT_RESULT")
                    val strQRCode = data?.getStringExtra("QR_CODE_RESULT")
                    // The payload is INFO_RESULT followed by fields written as "|||name~~~value".
                    // Null extras become the text "null"; for example, a missing QR result ends
                    // the string with "|||strQRCode~~~null".
                    channelKyc!!.invokeMethod(
                        "result_eKyc",
                        infoResult + "|||strLiveNessCardFront~~~" + strLiveNessCardFront + "|||strLiveNessCardBack~~~" + strLiveNessCardBack + "|||strLiveNessFace~~~" +
                                strLiveNessFace + "|||strPathFace~~~" + strPathFace + "|||strPathCardFront~~~" + strPathCardFront + "|||strPathCardRear~~~" + strPathCardRear +
                                "|||strPathPortraitImage~~~" + strPathPortraitImage + "|||strPathPortraitFarImage~~~" + strPathPortraitFarImage + "|||strPathFontImage~~~" +
                                strPathFontImage + "|||strPathRearImage~~~" + strPathRearImage + "|||strPathlivenessCardFontResult~~~" + strPathlivenessCardFontResult +
                                "|||strMaskFaceResult~~~" + strMaskFaceResult + "|||strCompareResult~~~" + strCompareResult + "|||strLivenNessCardRearResult~~~" +
                                strLivenNessCardRearResult + "|||strLivenNessFaceResult~~~" + strLivenNessFaceResult + "|||strLivenNessCardFrontResult~~~" +
                                strLivenNessCardFrontResult + "|||strQRCode~~~" + strQRCode
                    )
                }
                else{
                    // Cleared before reading, so the next request-code-1 result is read as a
                    // document result even if this one throws below.
                    isCompareFace = false
                    val strCompareResult = data!!.getStringExtra("COMPARE_RESULT")
                    val strPathPortraitFarImage =
                        data.getStringExtra("PORTRAIT_FAR_IMAGE")
                    val pathImage = data.getStringExtra("PORTRAIT_NEAR_IMAGE")
                    val strLiveNessFace = convertImageFileToBase64(File(pathImage!!))
                    channelKyc!!.invokeMethod(
                        "result_eKyc_compare_face",
                        "${strCompareResult}|||${strLiveNessFace}|||${strPathPortraitFarImage}"
                    )
                }
            } catch (e: Exception) {
            }
        }

        // Answers whichever Wellaren call last stored resultCallback. A missing WELLAREN_GROUP_TYPE
        // defaults to 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The parcelable is always read as ResponseObject, whatever the request code. When
                // absent it is null, and Gson's default settings leave it out of the JSON.
                val wellarenGroupType =
                    data.getIntExtra("WELLAREN_GROUP_TYPE", 1)
                val wellarenObject =
                    data.getParcelableExtra<ResponseObject>("WELLAREN_RESPONSE_OBJECT")
                val jsonData = Gson().toJson(
                    SampleResponse(wellarenGroupType, wellarenObject)
                )
                resultCallback.success(jsonData)
            } catch (exception: Exception) {
            }
        }

        if (requestCode == REQUEST_CODE_PAYBILL && resultCode == Activity.RESULT_OK && data != null) {
            // The string template calls toString on the parcelable, so a missing extra is sent as
            // "null".
            resultCallback.success(
                "${data.getParcelableExtra<PaybillResultResponse>("WELLAREN_RESPONSE_OBJECT")}"
            )
        }

        if (requestCode == REQUEST_CODE_PAYCODE && resultCode == Activity.RESULT_OK && data != null) {
            resultCallback.success(
                "${data.getParcelableExtra<PaycodeResultResponse>("WELLAREN_RESPONSE_OBJECT")}"
            )
        }
    }

    /**
     * Streams the file through a Base64 encoder into memory, using Base64.DEFAULT, which inserts
     * line breaks. The inner use closes the Base64 stream before toString, which writes the final
     * padding; reading the buffer inside that block would miss the trailing characters.
     */
    private fun convertImageFileToBase64(imageFile: File): String {
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT).use { base64FilterStream ->
                FileInputStream(imageFile).use { inputStream ->
                    inputStream.copyTo(base64FilterStream)
                }
            }
            return byteArrayOutputStream.toString()
        }
    }

    /**
     * Also passes the intent to the ZaloPay SDK, so a return through the payOrder URL completes
     * the pending listener.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlerNotification(intent)
        ZaloPaySDK.getInstance().onResult(intent)

        // Call notifications are handled above; only other intents are treated as deep links
        if ((intent.extras == null || intent.extras!!.keySet()
                .isEmpty()) || !intent.extras!!.containsKey("DataNotification")
        ) {
            // Only the URI host is matched, and other hosts are ignored. paymentInsuranceVbi
            // forwards the full URI. loanPayResult sends an empty string, even when its URI
            // carries a query.
            val deepLink = intent.data?.host
            when (deepLink) {
                "paymentInsuranceVbi" -> channelDeeplink!!.invokeMethod(
                    "call_back_link",
                    intent.data.toString()
                )

                "loanPayResult" -> channelDeeplink!!.invokeMethod("call_back_link", "")
            }
        }
    }

    /**
     * Channels exist only on API 26+, so nothing is created below that. isHigh builds a
     * high-importance, vibrating channel shown publicly on the lock screen; otherwise it builds
     * the _LOW channel with IMPORTANCE_NONE.
     */
    private fun createNotificationChannel(context: Context, isHigh: Boolean) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = if (isHigh) CHANNEL_ID else CHANNEL_ID_LOW
            val channelName = if (isHigh) CHANNEL_NAME else CHANNEL_NAME_LOW
            val importance =
                if (isHigh) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_NONE

            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = CHANNEL_DESCRIPTION

            if (isHigh) {
                channel.importance = NotificationManager.IMPORTANCE_HIGH
                channel.enableVibration(true)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Both volume keys always adjust the music stream, whatever is playing, and return true to
     * consume the event. Every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val streamType = AudioManager.STREAM_MUSIC
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The third argument of adjustStreamVolume is a flags mask, not a step size;
        // FLAG_SHOW_UI makes the volume panel appear.
        val volumeFlags = AudioManager.FLAG_SHOW_UI
        var keyDown = true
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> audioManager.adjustStreamVolume(
                streamType, AudioManager.ADJUST_RAISE, volumeFlags
            )
            KeyEvent.KEYCODE_VOLUME_DOWN -> audioManager.adjustStreamVolume(
                streamType, AudioManager.ADJUST_LOWER, volumeFlags
            )
            else -> keyDown = super.onKeyDown(keyCode, event)
        }
        return keyDown
    }

    /**
     * Prefers Chrome's launch intent, turned into an ACTION_VIEW for the URL, and falls back to
     * the default handler if starting it throws. Without Chrome, a manufacturer substring picks a
     * vendor browser package, and any other device uses the default handler.
     */
    private fun openBrowser(url: String) {
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        val chromeIntent = packageManager.getLaunchIntentForPackage("com.android.chrome")

        if (chromeIntent != null) {
            try {
                chromeIntent.apply {
                    // Assigning flags replaces those set on the launch intent instead of adding to
                    // them.
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    action = Intent.ACTION_VIEW
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse(url) // ✅ Mở URL Deeplink
                }
                startActivity(chromeIntent)
            } catch (e: Exception) {
                openDefaultBrowser(url)
            }
        } else {
            when {
                manufacturer.contains("xiaomi") -> openBrowserWithPackage("com.mi.globalbrowser", url)
                manufacturer.contains("samsung") -> openBrowserWithPackage("com.sec.android.app.sbrowser", url)
                manufacturer.contains("vivo") -> openBrowserWithPackage("com.vivo.browser", url)
                manufacturer.contains("oppo") -> openBrowserWithPackage("com.android.browser", url)
                else -> openDefaultBrowser(url)
            }
        }
    }

    /**
     * Turns the package's launch intent into an ACTION_VIEW for the URL. If the package is not
     * installed, the launch intent is null and the default handler is used instead.
     */
    private fun openBrowserWithPackage(packageName: String, url: String) {
        val browserIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (browserIntent != null) {
            browserIntent.apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            startActivity(browserIntent)
        } else {
            openDefaultBrowser(url)
        }
    }

    /**
     * No package is set, so the system picks the handler. startActivity throws
     * ActivityNotFoundException when no app can view the URI.
     */
    private fun openDefaultBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    companion object {
        // ZaloPay merchant app id
        private const val ZALOPAY_APP_ID = 0

        /**
         * Request codes that tell the Wellaren launches apart in onActivityResult. eKYC uses the
         * literal 1, which none of these equal.
         */
        private const val REQUEST_CODE = 999
        private const val REQUEST_CODE_PAYBILL: Int = 1001
        private const val REQUEST_CODE_PAYCODE: Int = 1002

        /**
         * Null until configureFlutterEngine sets it. handlerNotification and checkCall reach it
         * only through safe calls.
         */
        var channelVideoCall: MethodChannel? = null
    }
}
