package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the SectionHeaderListDisplay composables.
 */
internal object `ComposableSingletons$SectionHeaderListDisplayKt` {
    // --- Lambda 1: used by SectionHeaderListDisplay composables ---
    @JvmField
    var lambda_1: Function4<AnimatedContentScope, Int, Composer, Int, Unit> = composableLambdaInstance(1608790840, false, SectionHeaderListDisplayLambda1) as Function4<AnimatedContentScope, Int, Composer, Int, Unit>

    /**
     * Returns the var as it stands now; its arguments are AnimatedContentScope, Int, Composer and
     * Int, in that order.
     */
    internal fun getLambda_1(): Function4<AnimatedContentScope, Int, Composer, Int, Unit> = lambda_1
}
