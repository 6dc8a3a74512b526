/*
 * Holds one shared composable lambda that emits no UI when invoked.
 */
package eu.belrabex.textflow.material3

import androidx.compose.runtime.Composable

internal object ComposableSingletonsTextFlowKt1 {
    val content: @Composable () -> Unit = {}
}
