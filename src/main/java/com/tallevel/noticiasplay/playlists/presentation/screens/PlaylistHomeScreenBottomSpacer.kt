/*
 * Emits the empty Spacer that ends the playlist home screen list, with bottomPadding read as dp;
 * for example 80 gives 80.dp below the last item.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PlaylistHomeScreenBottomSpacer(private val bottomPadding: Int) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope,
            composer: Composer,
            changed: Int) {
        // Bit 16 set with bit 1 clear means the caller reports no change, so the spacer is kept as
        // composed; bottomPadding never changes per instance.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(1787719426, changed, -1, "com.tallevel.noticiasplay.playlists.presentation.screens.PlaylistHomeScreen.<anonymous>.<anonymous>.<anonymous> (PlaylistHomeScreen.kt:295)")
            Spacer(Modifier.padding(bottom = this.bottomPadding.dp), composer, 0)
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
