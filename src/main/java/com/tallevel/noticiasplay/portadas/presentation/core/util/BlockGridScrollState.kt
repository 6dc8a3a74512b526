/*
 * Keeps a Compose-observable scroll offset clamped to a range the caller supplies lazily.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

class BlockGridScrollState(
    initialOffset: Float = 0f,
    var scrollRange: () -> ClosedFloatingPointRange<Float> = { 0f..0f }
) {

    var scrollOffset by mutableFloatStateOf(initialOffset)
        private set

    fun scrollBy(delta: Float): Float {
        val previous = scrollOffset
        val newOffset = (scrollOffset + delta).coerceIn(scrollRange())
        scrollOffset = newOffset
        // Returns the part of delta that was applied: offset 90, range 0..100 and delta 30 give
        // 10.
        return scrollOffset - previous // consumed
    }
}
