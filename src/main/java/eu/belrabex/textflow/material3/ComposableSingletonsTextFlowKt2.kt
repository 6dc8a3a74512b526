/*
 * Keeps one empty composable lambda in an object, so every reader gets the same instance.
 */
package eu.belrabex.textflow.material3

import androidx.compose.runtime.Composable

internal object ComposableSingletonsTextFlowKt2 {
    val content: @Composable () -> Unit = {}
}
