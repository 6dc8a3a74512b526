/*
 * Renders one favorite audio note in an indexed lazy list by casting the item at the index to
 * AudioNote and passing its title, subtitle and prevUrl to OpinionItem. The caller's change flags
 * are completed by asking the composer about scope and index. The body is skipped when nothing
 * changed, and the index-bound click handler is remembered across compositions.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.components.OpinionItem

class FavoriteSectionItemsIndexedItem(
    private val items: List<Any?>,
    private val onClick: Function1<Int, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        // Change flags for the scope (bits 0x6) and the index (bits 0x30)
        var dirty: Int = if ((changed and 0x6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Masked value 146 (0x92) means scope unchanged (2), index unchanged (16), bit 0x80 set
        // and bit 0x1 clear; only then, with skipping allowed, is the item left as composed.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            // The cast throws if the item at this index is not an AudioNote.
            val audioNote: AudioNote = this.items[index] as AudioNote
            composer.startReplaceGroup(650608701)
            val str: String = audioNote.title
            val str2: String = audioNote.subtitle
            val prevUrl: String = audioNote.prevUrl
            composer.startReplaceGroup(713730274)
            val onClickChanged: Boolean = composer.changed(this.onClick)
            // Index bits 0x20 mark a change directly, and only values with bit 0x40 fall back to
            // composer.changed(index); a changed onClick also forces a new handler.
            val invalid: Boolean = ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) ||
                    (dirty and 0x30) == 32) or onClickChanged
            var remembered: Any? = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, so the first composition always builds
            // the handler.
            if (invalid || remembered == Composer.Empty) {
                remembered = { this.onClick.invoke(index) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onItemClick = remembered as Function0<Unit>
            composer.endReplaceGroup()
            OpinionItem(str, str2, prevUrl, onItemClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
