/*
 * Turns each Preferences snapshot into a Boolean for the wrapped collector by reading
 * SHOW_DETAIL_TOOLTIP, and emits true while that key is still unset.
 */
package com.tallevel.noticiasplay.detail.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowDetailTooltipCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DetailPreferencesRepository.SHOW_DETAIL_TOOLTIP] ?: true)
    }
}
