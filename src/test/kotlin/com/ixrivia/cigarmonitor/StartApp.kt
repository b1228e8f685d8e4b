package com.ixrivia.cigarmonitor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.zxing.client.android.Intents
import com.ixrivia.cigarmonitor.ui.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start: App and MainActivity run in Robolectric (its simulator isn't served), and the
 * screen is written to target/start/home.png. With -Dpair=<pairing text> (what the desktop's QR code
 * holds) the text goes where the scanner's result arrives, and the paired home screen is written to
 * target/start/paired.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {
    @Test fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(2)
        shot(activity, "home")
        val pair = System.getProperty("pair").orEmpty()
        if (pair.isBlank()) return
        activity.startScan()
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, pair))
        val end = System.currentTimeMillis() + 20_000
        while (activity.vm.status.value == null || !activity.vm.paired.value) {
            check(System.currentTimeMillis() < end) { "not paired: ${activity.vm.error.value}" }
            settle(1)
        }
        settle(2)
        shot(activity, "paired")
    }

    private fun settle(times: Int) = repeat(times * 5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val file = File("target/start/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
