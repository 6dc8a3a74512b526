/*
 * The article's share button. A tap on the main button opens or closes a grid of small buttons,
 * one per action id given to setup; a tap on one of them reports its id to the action listener.
 * show and hide move the whole control in and out of view.
 */
package com.tallevel.noticiasplay.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ExpandingFAB @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val actionsGrid = GridLayout(context)
    private val mainButton = FloatingActionButton(context)
    private var actionListener: ((Int) -> Unit)? = null

    var isOpen: Boolean = false
        private set

    val isVisible: Boolean
        get() = visibility == VISIBLE

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        mainButton.setImageResource(android.R.drawable.ic_menu_share)
        mainButton.contentDescription = "Compartir"
        mainButton.setOnClickListener { if (isOpen) close(true) else open() }
        addView(actionsGrid, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(mainButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        actionsGrid.visibility = GONE
    }

    fun setActionListener(listener: (Int) -> Unit) {
        actionListener = listener
    }

    /**
     * Builds one small button per action id, laid out in the given number of columns. After an
     * orientation change the control keeps its open state; smallIcons uses mini buttons.
     */
    fun setup(actions: IntArray, columns: Int, orientationChanged: Boolean, smallIcons: Boolean) {
        val wasOpen = isOpen
        actionsGrid.removeAllViews()
        actionsGrid.columnCount = columns.coerceAtLeast(1)
        for (id in actions) {
            val button = FloatingActionButton(context)
            button.size = if (smallIcons) FloatingActionButton.SIZE_MINI else FloatingActionButton.SIZE_NORMAL
            button.setImageResource(iconFor(id))
            button.contentDescription = "action_$id"
            button.setOnClickListener { actionListener?.invoke(id) }
            actionsGrid.addView(button, GridLayout.LayoutParams().apply { setMargins(8, 8, 8, 8) })
        }
        if (orientationChanged && wasOpen) open() else close(false)
    }

    private fun open() {
        isOpen = true
        actionsGrid.visibility = VISIBLE
        actionsGrid.alpha = 0f
        actionsGrid.animate().alpha(1f).setDuration(ANIMATION_MS).start()
    }

    fun close(animate: Boolean) {
        isOpen = false
        if (animate) {
            actionsGrid.animate().alpha(0f).setDuration(ANIMATION_MS)
                .withEndAction { actionsGrid.visibility = GONE }.start()
        } else {
            actionsGrid.visibility = GONE
        }
    }

    fun show() {
        visibility = VISIBLE
        animate().alpha(1f).setDuration(ANIMATION_MS).start()
    }

    fun hide() {
        close(false)
        animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction { visibility = GONE }.start()
    }

    private fun iconFor(actionId: Int): Int = when (actionId) {
        1 -> android.R.drawable.ic_menu_share
        2 -> android.R.drawable.btn_star
        3 -> android.R.drawable.ic_menu_send
        4 -> android.R.drawable.ic_menu_save
        6 -> android.R.drawable.ic_menu_view
        7 -> android.R.drawable.ic_menu_delete
        else -> android.R.drawable.ic_menu_more
    }

    private companion object {
        const val ANIMATION_MS = 200L
    }
}
