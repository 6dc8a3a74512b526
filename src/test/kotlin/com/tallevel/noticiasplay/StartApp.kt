/*
 * Runs the app's start as a single Robolectric test and reports what the final screen shows.
 * start() sets the server's address and WorkManager before any activity exists. It then builds
 * each launched activity with start(intent) and uses waitFor to catch the next one, until
 * MainActivity or a timeout. Finally save() draws the last activity to a PNG and prints what
 * texts() gathers. The server is stopped in the finally block even when a step throws.
 */
package com.tallevel.noticiasplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.stubserver.NewsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the news server stand-in on loopback, points the app at it,
 * launches the manifest's launcher activity, follows it to the activity it opens, saves a PNG of
 * that window to target/start.png and prints the texts on the screen. -Dnewsserver.port=N picks
 * the server's port (0, a free one, by default).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        // Integer.getInteger also falls back to 0 when the property is not a number.
        val server = NewsServer(port = Integer.getInteger("newsserver.port", 0)).start()
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        println("News server: " + server.baseUrl)
        try {
            val ctx = ApplicationProvider.getApplicationContext<Context>()
            // What the manifest's androidx.startup provider does on a device, which Robolectric doesn't start.
            androidx.work.WorkManager.initialize(ctx, androidx.work.Configuration.Builder().build())
            var intent: Intent? = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            var activity: Activity? = null
            // Follows the hand-overs (launcher, then the screen it opens) as Android would.
            while (intent != null) {
                println("Starting " + intent.component!!.className)
                // On ClassNotFoundException the break skips the assignment, so activity keeps the
                // previous screen, which is then saved.
                activity = try {
                    start(intent)
                } catch (e: ClassNotFoundException) {
                    println("  not in the build: " + e.message)
                    break
                }
                // A val, so the lambda below can use it without a captured var losing its smart
                // cast.
                val current = activity
                // Any other activity is given 15 s to start its next one; a timeout ends the loop
                // and the current screen is saved.
                intent = if (current.javaClass.name == MAIN_ACTIVITY) null
                else waitFor(15000) { shadowOf(current).nextStartedActivity }
            }
            // The lambda never returns a value, so this always idles the looper for the full 5 s
            // before drawing.
            waitFor(5000) { null }
            save(activity!!)
        } finally {
            server.stop()
        }
    }

    private companion object {
        const val MAIN_ACTIVITY = "com.tallevel.noticiasplay.activities.MainActivity"
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun <T> waitFor(ms: Long, f: () -> T?): T? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // idle() runs what is due now without moving the clock, unlike TestApp.waitFor.
            shadowOf(Looper.getMainLooper()).idle()
            f()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun save(activity: Activity) {
        val root = activity.window.decorView
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        // ARGB_8888 uses 4 bytes a pixel, so the 1080×1920 fallback needs about 8.3 MB.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png").absoluteFile
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of " + activity.javaClass.name + " saved to " + file)
        println("Texts on the screen:")
        texts(root).forEach { println("  " + it) }
    }

    private fun texts(v: View): List<String> {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees give
        // nothing.
        if (!v.isShown) return emptyList()
        val list = mutableListOf<String>()
        if (v is TextView && v.text.isNotBlank()) list.add(v.text.toString())
        if (v is ViewRootForTest) {
            // Unmerged, so each Compose text node is listed on its own.
            v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) list.add(it.text) }
            }
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) list.addAll(texts(v.getChildAt(i)))
        return list
    }
}
