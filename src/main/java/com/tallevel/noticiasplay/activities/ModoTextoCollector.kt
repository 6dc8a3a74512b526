/*
 * Turns each stored preferences snapshot into the text-mode flag and hands it downstream.
 */
package com.tallevel.noticiasplay.activities

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

import com.tallevel.noticiasplay.utilities.Config

import kotlinx.coroutines.flow.FlowCollector

class ModoTextoCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences>{
    override suspend fun emit(value: Preferences) {
        // Falls back to false when the key was never written, so downstream never receives null.
        collector.emit(
            value[booleanPreferencesKey(Config.MODO_TEXTO)] ?: false
        )
    }
}
