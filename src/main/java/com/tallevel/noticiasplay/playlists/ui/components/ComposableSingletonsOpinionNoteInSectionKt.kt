package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the OpinionNoteInSection composables.
 */
internal object `ComposableSingletons$OpinionNoteInSectionKt` {
    // --- Lambda 1: used by OpinionNoteInSection composables ---
    @JvmField
    var lambda_1: Function4<AnimatedContentScope, Int, Composer, Int, Unit> = composableLambdaInstance(1880287043, false, OpinionNoteInSectionLambda1) as Function4<AnimatedContentScope, Int, Composer, Int, Unit>

    /**
     * Reads lambda_1 at call time; it needs an AnimatedContentScope plus an Int ahead of the
     * Composer.
     */
    internal fun getLambda_1(): Function4<AnimatedContentScope, Int, Composer, Int, Unit> = lambda_1
}
