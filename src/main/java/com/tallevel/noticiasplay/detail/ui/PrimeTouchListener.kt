package com.tallevel.noticiasplay.detail.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the article pager from taking the thumbnail rail's drags as page swipes.
 */
class PrimeTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) rv.parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
