/*
 * Overscroll that moves the content itself: a drag past the end shifts the content by part of the
 * unconsumed distance, and releasing or flinging springs it back to rest.
 */
package com.tallevel.noticiasplay.core.presentation.util

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps one shared offset, in pixels, that applyToScroll and applyToFling both change and
 * effectModifier draws as a vertical translation of the content. During a drag, applyToScroll
 * first lets a scroll back toward rest use up the offset, then passes the rest to the list, and
 * adds a tenth of what the list left over to the offset. On fling, the list flings first and the
 * velocity it leaves starts a spring back to zero. Offset changes run in coroutines launched on
 * scope, so they only happen while scope is active.
 */
@OptIn(ExperimentalFoundationApi::class)
class OffsetOverscrollEffect(private val scope: CoroutineScope) : OverscrollEffect {

    private val overscrollOffset = Animatable(0f)

    override fun applyToScroll(
        delta: Offset,
        source: NestedScrollSource,
        performScroll: (Offset) -> Offset
    ): Offset {
        // While the content is shifted, scrolling back first takes up the shift.
        val sameDirection = sign(delta.y) == sign(overscrollOffset.value)
        // Only an offset above half a pixel, with a delta of the other sign, is taken up here.
        // Example: with offset 30 and delta.y -50 the sum crosses zero, so the offset snaps to 0,
        // -30 is consumed and -20 is left for the list; with delta.y -10 the offset becomes 20 and
        // the whole vertical delta is consumed.
        val consumedByPreScroll = if (abs(overscrollOffset.value) > 0.5f && !sameDirection) {
            val prev = overscrollOffset.value
            val next = prev + delta.y
            if (sign(prev) != sign(next)) {
                scope.launch { overscrollOffset.snapTo(0f) }
                Offset(0f, -prev)
            } else {
                scope.launch { overscrollOffset.snapTo(next) }
                // x is left out of what is reported consumed, so horizontal movement still reaches
                // the list.
                delta.copy(x = 0f)
            }
        } else {
            Offset.Zero
        }
        val leftForScroll = delta - consumedByPreScroll
        val consumedByScroll = performScroll(leftForScroll)
        val overscrollDelta = leftForScroll - consumedByScroll
        // Only user drags grow the offset, so the scroll distance a fling leaves over never does;
        // moves of half a pixel or less are ignored.
        if (abs(overscrollDelta.y) > 0.5f && source == NestedScrollSource.UserInput) {
            // The offset grows by 10% of the unconsumed distance: 40 px left over moves the
            // content 4 px. The current value is read when the launched coroutine runs.
            scope.launch { overscrollOffset.snapTo(overscrollOffset.value + overscrollDelta.y * 0.1f) }
        }
        // The overscrolled part is not reported as consumed.
        return consumedByPreScroll + consumedByScroll
    }

    override suspend fun applyToFling(
        velocity: Velocity,
        performFling: suspend (Velocity) -> Velocity
    ) {
        val consumed = performFling(velocity)
        val remaining = velocity - consumed
        // The spring starts from the current offset with the vertical velocity the list did not
        // use, and stops at 0.
        overscrollOffset.animateTo(0f, spring(stiffness = 200f), initialVelocity = remaining.y)
    }

    /**
     * Any nonzero offset counts, even one under the 0.5 px limits used in applyToScroll.
     */
    override val isInProgress: Boolean
        get() = overscrollOffset.value != 0f

    /**
     * graphicsLayer reads the offset inside its block, so each change redraws the layer without
     * recomposing.
     */
    override val effectModifier: Modifier = Modifier.graphicsLayer {
        translationY = overscrollOffset.value
    }
}
