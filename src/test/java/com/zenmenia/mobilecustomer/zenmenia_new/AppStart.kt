package com.zenmenia.mobilecustomer.zenmenia_new

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import ekycserver.EkycServer
import java.time.Duration
import merchantserver.MerchantServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (see README): MainActivity under Robolectric with the replacement servers running.
 * Sends the channel call given as -Dchannel, -Dmethod and -Dargs (JSON) through the Flutter stand-in,
 * then prints the reply, what the app invoked back on each channel, and each activity it opened with
 * the texts it shows. Not part of the test run (pom.xml's surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The eKYC SDK's replacements, as its own tests load them (stubs/replacements/com/telviren/idg/sdk)
@Config(instrumentedPackages = ["com.telviren.innovation.ai.cv"], shadows = [
    ekycnative.ShadowCore::class,
    ekycnative.ShadowFaceDetection::class,
    ekycdevice.ShadowPreviewSurfaceView::class,
    ekycdevice.ShadowCameraImageReader::class,
    ekycdevice.ShadowCameraSession::class,
    ekycdevice.ShadowRsAllocation::class,
    ekycdevice.ShadowYuvToRgbScript::class,
    ekycdevice.ShadowPreviewCamera::class])
class AppStart {
    @Test
    fun start() {
        val merchant = MerchantServer.start(MerchantServer.DEFAULT_PORT)
        val ekyc = EkycServer.start(EkycServer.DEFAULT_PORT)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dart = main.flutterEngine.dartExecutor
            val channel = System.getProperty("channel", "flavor")
            val reply = dart.call(channel, System.getProperty("method", ""),
                Gson().fromJson(System.getProperty("args", "null"), Any::class.java))
            var current: Activity = main
            while (true) {
                settle()
                val next = shadowOf(current).nextStartedActivity ?: break
                println("opened: ${next.component?.className ?: next}")
                val cls = next.component?.let { Class.forName(it.className) } ?: break
                @Suppress("UNCHECKED_CAST")
                current = Robolectric.buildActivity(cls as Class<Activity>, next).setup().get()
                settle()
                println("shows: " + texts(current.window.decorView).joinToString(" | "))
            }
            println("reply: $reply")
            for (name in dart.invokedChannels()) {
                dart.invoked(name).forEach { println("invoked on $name: ${it.method} ${it.arguments}") }
            }
        } finally {
            merchant.stop()
            ekyc.stop()
        }
    }

    /** Lets the app's calls to the servers come back: runs the main looper for up to two seconds. */
    private fun settle() {
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
