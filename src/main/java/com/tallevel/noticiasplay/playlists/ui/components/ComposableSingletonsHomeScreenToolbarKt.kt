package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the HomeScreenToolbar composables.
 */
internal object `ComposableSingletons$HomeScreenToolbarKt` {
    // --- Lambda 1: used by HomeScreenToolbar composables ---
    @JvmField
    var lambda_1: Function4<AnimatedContentScope, Int, Composer, Int, Unit> = composableLambdaInstance(1359585315, false, HomeScreenToolbarLambda1) as Function4<AnimatedContentScope, Int, Composer, Int, Unit>

    /**
     * Returns the current lambda_1; arguments go in order: AnimatedContentScope, an Int, the
     * Composer, then the trailing Int.
     */
    internal fun getLambda_1(): Function4<AnimatedContentScope, Int, Composer, Int, Unit> = lambda_1
}
