/*
 * Swipes through the first-run tutorial drawn by MainActivity.showTutorial. A swipe to the left goes
 * to the next step and a swipe to the right back to the previous one, with the same effects as the
 * tutorial's next button: the step's title and text, the highlighted menu button, the module of
 * steps 1 to 4, the dots and the arrow. Passing the last step dismisses the tutorial. The step is
 * the activity's indexTutorial, shared with the next button.
 */
package com.tallevel.noticiasplay.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.ViewTarget
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Utils

class TutorialTouchListener(
    private val activity: MainActivity,
    private val ctx: Activity,
    private val buttons: MutableList<Int>,
    private val scv: ShowcaseView,
    private val tutorials: List<Tutorial>,
    private val dots: LinearLayout?
) : View.OnTouchListener {

    private var downX = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val minSwipe = Utils.dpToPx(48.0, ctx)
                if (dx <= -minSwipe) {
                    showStep(activity.indexTutorial + 1)
                } else if (dx >= minSwipe && activity.indexTutorial > 0) {
                    showStep(activity.indexTutorial - 1)
                }
            }
        }
        // The overlay keeps every touch, so nothing under the tutorial is reached.
        return true
    }

    private fun showStep(step: Int) {
        activity.indexTutorial = step
        if (step >= buttons.size) {
            activity.dismissTutorial(scv)
            return
        }
        val tutorial = tutorials.firstOrNull { it.id == step }
        scv.setContentTitle(Utilities.fromHtml("<br>" + tutorial?.titulo))
        scv.setContentText(Utilities.fromHtml(tutorial?.texto))
        scv.setShowcase(ViewTarget(ctx.findViewById<View>(buttons[step])), true)
        if (step > 0 && step < 5) {
            activity.updateModule(MainActivity.MENU_MODULES[step])
        }
        activity.updateTutorialDot(dots, step)
        activity.updateArrowTutorial(scv, step)
    }
}
