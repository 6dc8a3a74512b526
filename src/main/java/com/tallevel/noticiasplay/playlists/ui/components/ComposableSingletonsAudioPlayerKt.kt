package com.tallevel.noticiasplay.playlists.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container class for composable lambda singletons.
 * Holds cached lambda instances used by the AudioPlayer composables.
 */
internal object `ComposableSingletons$AudioPlayerKt` {
    // --- Lambda 1: used by AudioPlayer composables ---
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1267189439, false, AudioPlayerLambda1) as Function2<Composer, Int, Unit>

    // --- Lambda 2: used by AudioPlayer composables ---
    @JvmField
    var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(18383095, false, AudioPlayerLambda2) as Function2<Composer, Int, Unit>

    /**
     * Reads the field on every call, so a later reassignment of the var lambda_1 is what callers
     * receive.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

    /**
     * Returns the current lambda_2; like lambda_1 it takes a Composer and an Int, and returns
     * Unit.
     */
    internal fun getLambda_2(): Function2<Composer, Int, Unit> = lambda_2
}
