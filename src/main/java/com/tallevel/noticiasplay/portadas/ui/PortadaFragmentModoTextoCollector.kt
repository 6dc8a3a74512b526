/*
 * Maps each Preferences snapshot to its Config.MODO_TEXTO flag and emits that boolean to the
 * wrapped downstream collector.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.tallevel.noticiasplay.utilities.Config
import kotlinx.coroutines.flow.FlowCollector

class PortadaFragmentModoTextoCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key counts as false.
        val isModoTexto = value[booleanPreferencesKey(Config.MODO_TEXTO)] ?: false
        collector.emit(isModoTexto)
    }
}
