package com.tallevel.noticiasplay.playlists

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import com.tallevel.noticiasplay.TestApp.app
import com.tallevel.noticiasplay.TestApp.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the audio tests: Media3 services bound in-process, Compose nodes. */
object AudioTestSupport {

    /** Creates the service and answers every bind with its Media3 binder, as the system would. */
    fun <S : MediaSessionService> bindService(cls: Class<S>): S {
        val service = Robolectric.buildService(cls).create().get()
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), binder)
        return service
    }

    fun <S : Service> connect(cls: Class<S>): MediaController {
        val future = MediaController.Builder(app, SessionToken(app, ComponentName(app, cls))).buildAsync()
        return waitFor { if (future.isDone) future.get() else null }!!
    }

    /** The Compose semantics nodes (merged) in the activity's window. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(activity: Activity): List<SemanticsNode> {
        val list = mutableListOf<SemanticsNode>()
        fun walk(v: View) {
            if (v is ViewRootForTest) {
                // Robolectric doesn't draw the window, so the layout that a draw would run is run here.
                v.measureAndLayoutForTest()
                list.addAll(v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true))
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return list
    }

    fun clickables(activity: Activity): List<SemanticsNode> =
        nodes(activity).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    fun SemanticsNode.click() {
        config[SemanticsActions.OnClick].action!!.invoke()
    }

    fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun findClickable(activity: Activity, text: String): SemanticsNode? =
        clickables(activity).firstOrNull { n -> n.texts().any { it.contains(text) } }

    /** The AudioPlayer's transport buttons, left to right: speed, previous, play/pause, next. */
    fun transport(activity: Activity): List<SemanticsNode> {
        val speed = findClickable(activity, " x")!!
        return clickables(activity)
            .filter { it.boundsInRoot.center.y in speed.boundsInRoot.top..speed.boundsInRoot.bottom }
            .sortedBy { it.boundsInRoot.left }
    }
}
