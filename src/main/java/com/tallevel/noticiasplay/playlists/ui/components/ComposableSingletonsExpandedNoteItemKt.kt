package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the ExpandedNoteItem composables.
 */
internal object `ComposableSingletons$ExpandedNoteItemKt` {
    // --- Lambda 1: used by ExpandedNoteItem composables ---
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1130720667, false, ExpandedNoteItemLambda1) as Function2<Composer, Int, Unit>

    // --- Lambda 2: used by ExpandedNoteItem composables ---
    @JvmField
    var lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1134890604, false, ExpandedNoteItemLambda2) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Reads lambda_1 at call time; keep it a Function2 of Composer and Int, as that is the type
     * callers expect.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

    /**
     * lambda_2 takes a RowScope, then the Composer and the trailing Int, in that order.
     */
    internal fun getLambda_2(): Function3<RowScope, Composer, Int, Unit> = lambda_2
}
