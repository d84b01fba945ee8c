/*
 * Launches MainActivity under Robolectric and drives each platform channel it registers by calling
 * through the engine's dart executor. The tests then read the replies and what the activity
 * invoked back on each channel. Screens the activity opens are not run by the activity itself: a
 * test takes the next started intent from its shadow, builds that activity and hands the result
 * back with receiveResult, as runWellaren does for the payment screens. The main looper only
 * advances when idle is called, and only the paybill test starts the merchant server.
 */
package com.zenmenia.mobilecustomer.zenmenia_new

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.telviren.idg.sdk.activity.VnptIdentityActivity
import com.telviren.idg.sdk.activity.VnptPortraitActivity
import com.zenmenia.mobilecustomer.R
import vn.wellaren.paybillsdk.ui.home.HomeActivity
import vn.wellaren.paycodesdk.ui.PaycodeSdkActivity
import java.io.File
import java.security.Security
import java.time.Duration
import merchantserver.MerchantServer
import org.apache.commons.codec.binary.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild

/** The host's channel jobs, with the Flutter stand-in playing the Dart side. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Call payload carried by the AcceptCall and DataNotification launch extras; answer rebuilds
     * the same fields as a map, which is how they come back on pushKitModule.
     */
    private val call = """{"source":"Dr. Lan","eventType":"video","joinUrl":"https://127.0.0.1/j/1","callId":"c-1"}"""

    /** EnPinUtils puts its JCE provider first JVM-wide, where the JVM's own trust store then fails to load. */
    @After
    fun removePinProvider() {
        Security.removeProvider("SC")
    }

    /**
     * setup runs create, start and resume, so the channels exist before any call; intent, when
     * given, carries the launch extras.
     */
    private fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private val MainActivity.dart get() = flutterEngine.dartExecutor

    /**
     * Turns each recorded invocation into a method-to-arguments pair, so tests can compare it with
     * answer().
     */
    private fun MainActivity.invoked(channel: String) = dart.invoked(channel).map { it.method to it.arguments }

    private fun answer(method: String) =
        method to mapOf("source" to "Dr. Lan", "eventType" to "video", "joinUrl" to "https://127.0.0.1/j/1", "callId" to "c-1")

    /**
     * Advances the main looper by the given time, running posted tasks that fall due within it;
     * with 0, only tasks already due run.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun flavorIsProduct() {
        // The reply prints as its kind and value, here success and Product.
        assertEquals("success Product", launch().get().dart.call("flavor", "get", null).toString())
    }

    @Test
    fun openChromeBrowserOpensChromeElseTheMakersBrowserElseTheDefault() {
        val activity = launch().get()
        // Asks for the URL and returns the intent the activity started, so each call checks one
        // choice against what is installed at that moment.
        fun open(): Intent {
            activity.dart.call("openBrowser", "openChromeBrowser", "https://127.0.0.1/pay")
            return shadowOf(activity).nextStartedActivity
        }
        // Registers the package with a launcher activity (MAIN action, LAUNCHER category), so it
        // is both installed and launchable.
        fun install(packageName: String) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
            val component = ComponentName(packageName, "$packageName.Main")
            shadowOf(activity.packageManager).addActivityIfNotPresent(component)
            shadowOf(activity.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // With no browser installed, the reply is a plain ACTION_VIEW intent with no component,
        // leaving the system to resolve it.
        ShadowBuild.setManufacturer("samsung")
        val default = open()
        assertEquals(Intent.ACTION_VIEW, default.action)
        assertNull(default.component)
        assertEquals("https://127.0.0.1/pay", default.dataString)

        // With only the manufacturer's own browser installed, that browser is chosen.
        install("com.sec.android.app.sbrowser")
        assertEquals("com.sec.android.app.sbrowser", open().component!!.packageName)

        // Once the other browser is installed as well, it takes precedence over the
        // manufacturer's, and the intent still views the same URL.
        install("com.android.chrome")
        val chrome = open()
        assertEquals("com.android.chrome", chrome.component!!.packageName)
        assertEquals(Intent.ACTION_VIEW, chrome.action)
        assertEquals("https://127.0.0.1/pay", chrome.dataString)
    }

    @Test
    fun deepLinksComeBackToFlutter() {
        val controller = launch()
        // The link with a query comes back whole as call_back_link, while the loanPayResult link
        // arrives with an empty argument, so Flutter still gets a call for both.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("northwindloanapp://paymentInsuranceVbi?status=1")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("northwindloanapp://loanPayResult")))
        assertEquals(listOf("call_back_link" to "northwindloanapp://paymentInsuranceVbi?status=1", "call_back_link" to ""),
            controller.get().invoked("handleDeepLink"))
    }

    @Test
    fun checkCallReplaysTheLaunchCallOnceAndCalledEndsIt() {
        // The AcceptCall extra is kept, and each checkCall replays it as accept_call, so two
        // checks give two identical invocations.
        val activity = launch(Intent().putExtra("AcceptCall", call)).get()
        val accepted = answer("accept_call")
        activity.dart.call("checkDataCall", "checkCall", null)
        activity.dart.call("checkDataCall", "checkCall", null)
        assertEquals(listOf(accepted, accepted), activity.invoked("pushKitModule"))

        // On a fresh activity, called comes first, and the pair of calls then yields one
        // accept_call, not two.
        val called = launch(Intent().putExtra("AcceptCall", call)).get()
        called.dart.call("checkDataCall", "called", null)
        called.dart.call("checkDataCall", "checkCall", null)
        assertEquals(listOf(accepted), called.invoked("pushKitModule"))
    }

    @Test
    fun incomingCallOpensTheCallScreenWhoseAnswersReachFlutter() {
        // The DataNotification extra posts one notification at launch; after 300 ms of looper time
        // it is gone and the call screen has been started.
        val controller = launch(Intent().putExtra("DataNotification", call))
        val main = controller.get()
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, notifications.allNotifications.size)
        idle(300)
        assertEquals(0, notifications.allNotifications.size)

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CallActivity::class.java.name, opened.component!!.className)
        // Each button gets its own fresh CallActivity built from the same intent, because a click
        // finishes the screen.
        for ((button, method) in listOf(R.id.button_accept to "accept_call", R.id.button_decline to "cancel_call")) {
            val screen = Robolectric.buildActivity(CallActivity::class.java, opened).setup().get()
            assertEquals("Dr. Lan", screen.findViewById<TextView>(R.id.text_caller).text.toString())
            screen.findViewById<View>(button).performClick()
            assertTrue(screen.isFinishing)
            // The intent the screen started is delivered to the running main activity as a new
            // intent, after which the button's method must be the latest on pushKitModule.
            controller.newIntent(shadowOf(screen).nextStartedActivity)
            assertEquals(answer(method), main.invoked("pushKitModule").last())
        }
    }

    @Test
    fun genAesKeyRepliesTheEncryptedPinAndNothingForOtherArgumentCounts() {
        val activity = launch().get()
        val key = Base64.encodeBase64String(EnPinUtils.generateECKeys().public.encoded)
        // With a key and a PIN, the reply value is the payload as JSON, and its 64-character
        // checksum is the hex HMAC from EnPinUtilsTest.
        val reply = activity.dart.call("genAESKey", "encrypt", listOf(key, "2468"))
        val payload = Gson().fromJson(reply.value as String, SetPinEncryptedDTO::class.java)
        assertTrue(payload.pin.isNotEmpty() && payload.encryptedSymmetricKey.isNotEmpty() && payload.checksum.length == 64)
        // A single argument gives a reply with no kind, so nothing was answered.
        assertNull(activity.dart.call("genAESKey", "encrypt", listOf(key)).kind)
    }

    @Test
    fun zaloPayWithoutTheWalletAppFails() {
        val activity = launch().get()
        // With no wallet app installed, payOrder answers failure and also invokes zaloPayResult
        // with the no-app value.
        assertEquals("success Payment failed",
            activity.dart.call("zaloPayment", "payOrder", mapOf("zptoken" to "zp-1")).toString())
        assertEquals(listOf("zaloPayResult" to "loanZaloPayResultNoApp"), activity.invoked("zaloPayment"))
    }

    @Test
    fun eKycStartsTheSdkAndSendsItsResultWithTheImages() {
        val activity = launch().get()
        // The id screen is started for a result carrying the token values, and the test answers
        // that result by hand below.
        activity.dart.call("e_kyc_sdk", "start_eKyc", listOf("id-1", "key-1", "access-1"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VnptIdentityActivity::class.java.name, started.intent.component!!.className)
        assertEquals("key-1", started.intent.getStringExtra("TOKEN_KEY"))
        // Each image extra points at the same three-byte file; bytes 1, 2, 3 encode to AQID in
        // Base64, which is what the reply must embed.
        val image = File(RuntimeEnvironment.getApplication().filesDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = Intent().putExtra("INFO_RESULT", "{\"id\":\"0123\"}")
        for (extra in listOf("PORTRAIT_NEAR_IMAGE", "FRONT_IMAGE_FULL", "REAR_IMAGE_FULL")) result.putExtra(extra, image.path)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        val (method, sent) = activity.invoked("e_kyc_sdk").single()
        assertEquals("result_eKyc", method)
        sent as String
        // The reply is INFO_RESULT followed by |||-separated parts, each a tag, then ~~~, then the
        // Base64 image.
        assertTrue(sent.startsWith("{\"id\":\"0123\"}|||strLiveNessCardFront~~~AQID"))
        assertTrue(sent.contains("|||strLiveNessFace~~~AQID"))
    }

    @Test
    fun faceCompareSendsItsResultAndACancelledCompareLeavesTheNextEKycAlone() {
        val activity = launch().get()
        activity.dart.call("e_kyc_sdk", "eKyc_compare_face", listOf("id-1", "key-1", "access-1", "hash-9"))
        val compare = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(VnptPortraitActivity::class.java.name, compare.component!!.className)
        assertEquals("hash-9", compare.getStringExtra("HASH_IMAGE_COMPARE"))
        val image = File(RuntimeEnvironment.getApplication().filesDir, "near.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // An OK result joins COMPARE_RESULT, the near image as Base64 and the far image path with
        // |||, giving MATCH|||AQID|||far.jpg.
        shadowOf(activity).receiveResult(compare, Activity.RESULT_OK, Intent()
            .putExtra("COMPARE_RESULT", "MATCH").putExtra("PORTRAIT_NEAR_IMAGE", image.path).putExtra("PORTRAIT_FAR_IMAGE", "far.jpg"))
        assertEquals("result_eKyc_compare_face" to "MATCH|||AQID|||far.jpg", activity.invoked("e_kyc_sdk").last())

        activity.dart.call("e_kyc_sdk", "eKyc_compare_face", listOf("id-1", "key-1", "access-1", "hash-9"))
        // A cancelled compare with no data must leave nothing behind: the start_eKyc that follows
        // still gets its own result_eKyc.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        activity.dart.call("e_kyc_sdk", "start_eKyc", listOf("id-1", "key-1", "access-1"))
        val result = Intent().putExtra("INFO_RESULT", "{}")
        for (extra in listOf("PORTRAIT_NEAR_IMAGE", "FRONT_IMAGE_FULL", "REAR_IMAGE_FULL")) result.putExtra(extra, image.path)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        assertEquals("result_eKyc", activity.invoked("e_kyc_sdk").last().first)
    }

    /**
     * Merchant credentials sent as WellarenMerchant to each payment channel.
     */
    private val merchant = """{"MerchantId":"WL10001","SecretKey":"sandbox-secret-10001"}"""

    /** Runs the WellarenActivity that MainActivity started and hands its result back. */
    private fun MainActivity.runWellaren(drive: (WellarenActivity) -> Unit) {
        val started = shadowOf(this).nextStartedActivityForResult
        val wellaren = Robolectric.buildActivity(WellarenActivity::class.java, started.intent).setup().get()
        drive(wellaren)
        // Steps the looper 10 ms at a time until the screen finishes or 20 seconds of wall time
        // pass, then hands its result code and intent back to MainActivity.
        val deadline = System.currentTimeMillis() + 20_000
        while (!wellaren.isFinishing && System.currentTimeMillis() < deadline) idle(10)
        shadowOf(this).receiveResult(started.intent, shadowOf(wellaren).resultCode, shadowOf(wellaren).resultIntent)
    }

    @Test
    fun payRepliesThePaymentSdksAnswer() {
        val activity = launch().get()
        val reply = activity.dart.call("vn.wellaren.paymentsdk", "pay", mapOf("Response" to """{"CheckSum":"c-1","OrderInfo":"o-1"}""",
            "WellarenMerchant" to merchant, "WellarenConfig" to """{"PaymentMethod":"1","Language":1}""", "CashAmount" to 50000.0))
        // The payment screen is left untouched and its result handed back as is, after which the
        // reply carries GroupType -1 and Data.code -1.
        activity.runWellaren {}
        val json = JSONObject(reply.value as String)
        assertEquals(-1, json.getInt("GroupType"))
        assertEquals(-1, json.getJSONObject("Data").getInt("code"))
    }

    @Test
    fun paybillAndPaycodeRunTheirScreensAndReplyTheirResult() {
        // The merchant server runs on its default port for both channels and is stopped in finally
        // even if an assertion fails.
        val server = MerchantServer.start(MerchantServer.DEFAULT_PORT)
        try {
            val activity = launch().get()
            val config = """{"Email":"buyer@example.com","Language":1,"Environment":1}"""
            for ((channel, screen) in listOf("paybill" to HomeActivity::class.java, "paycode" to PaycodeSdkActivity::class.java)) {
                val reply = activity.dart.call("vn.wellaren.${channel}sdk", "${channel}_start",
                    mapOf("WellarenMerchant" to merchant, "WellarenConfig" to config))
                activity.runWellaren { wellaren ->
                    var opened: Intent? = null
                    // The screen the wrapper starts may not be there yet, so this polls the
                    // wrapper's started intents, idling 10 ms per try, until one appears.
                    while (opened == null) opened = shadowOf(wellaren).nextStartedActivity.also { idle(10) }
                    val sdk = Robolectric.buildActivity(screen, opened).setup()
                    // The SDK screen is left with back and destroyed, after which the reply for
                    // either channel must carry groupType 2.
                    sdk.get().onBackPressed()
                    sdk.pause().stop().destroy()
                }
                assertEquals(2, JSONObject(reply.value as String).getInt("groupType"))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun eachWebViewLoadsTheUrlSentOnItsOwnChannel() {
        val controller = launch()
        val activity = controller.get()
        // One factory makes every web view, and the id passed to create picks the channel suffix,
        // so views 11 and 12 listen on flutter_web_view_11 and flutter_web_view_12.
        val factory = activity.flutterEngine.platformViewRegistry.getFactory("plugins.shbf/flutter_web_view")!!
        val views = listOf(11, 12).map { factory.create(activity, it, null) }
        assertEquals("success", activity.dart.call("plugins.shbf/flutter_web_view_11", "loadUrl", "https://127.0.0.1/a").kind)
        activity.dart.call("plugins.shbf/flutter_web_view_12", "loadUrl", "https://127.0.0.1/b")
        assertEquals(listOf("https://127.0.0.1/a", "https://127.0.0.1/b"), views.map { shadowOf(it.view as WebView).lastLoadedUrl })
        // reload is not handled and is answered notImplemented.
        assertEquals("notImplemented", activity.dart.call("plugins.shbf/flutter_web_view_11", "reload", null).kind)
        views.forEach { it.dispose() }
        controller.destroy()
    }

    @Test
    fun volumeKeysAdjustMediaAndTheScreenShowsOverTheLockScreen() {
        val activity = launch().get()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starting from 5 leaves room in both directions, so each key press must move the music
        // stream by exactly one step and return true.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The activity is also set to show over the lock screen, turn the screen on and keep it
        // on.
        assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
