/*
 * Tells the grid layout manager how many columns each position spans, using the block adapter's
 * per-item span.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Provides span-size information for each position in the grid, delegating to the block
 * adapter and falling back to the fragment's column count when the adapter reports no span.
 */
internal class PortadaFragmentSpanSizeLookup(
    private val fragment: PortadaFragment,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val spanSize = (fragment.mAdapter as BlockAdapter).getGroupItemSpan(position)
        // A span of zero or less fills the row: with numCols 3, a span of 0 gives 3.
        return if (spanSize > 0) spanSize else fragment.numCols
    }
}
