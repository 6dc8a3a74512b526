package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the ExpandedNoteItemExpanded composables.
 */
internal object `ComposableSingletons$ExpandedNoteItemExpandedKt` {
    // --- Lambda 1: used by ExpandedNoteItemExpanded composables ---
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(43314035, false, ExpandedNoteItemExpandedLambda1) as Function2<Composer, Int, Unit>

    // --- Lambda 2: used by ExpandedNoteItemExpanded composables ---
    @JvmField
    var lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1525091490, false, ExpandedNoteItemExpandedLambda2) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Returns whatever lambda_1 holds now, not the instance made at init, because the field stays
     * a reassignable var.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

    /**
     * The RowScope comes first, so a caller of lambda_2 must supply one, usually from a Row's
     * content block.
     */
    internal fun getLambda_2(): Function3<RowScope, Composer, Int, Unit> = lambda_2
}
