/*
 * Suspends while updateDataOnWidget refreshes the widget's data, so callers must run in a
 * coroutine.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import com.tallevel.noticiasplay.widget.updateDataOnWidget

/**
 * Used by [PortadaFragment.swapData] to update the data shown on the widget.
 */
internal suspend fun swapDataWidget(context: Context) {
    updateDataOnWidget(context)
}
