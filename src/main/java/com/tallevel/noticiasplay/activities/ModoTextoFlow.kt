/*
 * Makes a cold Boolean flow: nothing is read until collected, then each upstream snapshot passes
 * through ModoTextoCollector.
 */
package com.tallevel.noticiasplay.activities

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModoTextoFlow(private val source: Flow<Preferences>): Flow<Boolean>{
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ModoTextoCollector(collector))
    }
}
