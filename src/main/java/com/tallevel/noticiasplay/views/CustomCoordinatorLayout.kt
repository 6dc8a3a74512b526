/*
 * The article screen's coordinator layout. The first time the reader scrolls the article it calls
 * the CheckCierreByScrollListener, so the paywall check runs on the first scroll. setup keeps the
 * widths of the hero image and of the title for the landscape layout and lays the children out
 * again.
 */
package com.tallevel.noticiasplay.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class CustomCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs) {

    fun interface CheckCierreByScrollListener {
        fun on()
    }

    private var checkCierreByScrollListener: CheckCierreByScrollListener? = null
    private var imageWidth = 0
    private var titleWidth = 0

    fun setCheckCierreByScrollListener(listener: CheckCierreByScrollListener?) {
        checkCierreByScrollListener = listener
    }

    fun setup(imageWidth: Int, titleWidth: Int) {
        this.imageWidth = imageWidth
        this.titleWidth = titleWidth
        requestLayout()
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        if (dyConsumed != 0 || dyUnconsumed != 0) checkCierreByScrollListener?.on()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        if (dy != 0) checkCierreByScrollListener?.on()
    }
}
