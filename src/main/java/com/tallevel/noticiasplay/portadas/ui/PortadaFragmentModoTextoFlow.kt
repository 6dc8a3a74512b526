/*
 * Turns a preferences flow into a Boolean flow. Each collect call subscribes upstream through a
 * new PortadaFragmentModoTextoCollector, so values are mapped lazily and separately for every
 * collector.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PortadaFragmentModoTextoFlow(private val thisUnsafeTransformInlined: Flow<Preferences>): Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        thisUnsafeTransformInlined.collect(
            PortadaFragmentModoTextoCollector(
                collector
            )
        )
    }
}
