/*
 * Stores the text-mode switch in the activity's DataStore.
 */
package com.tallevel.noticiasplay.activities

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.utilities.Config

private suspend fun saveModoTexto(activity: MainActivity, isChecked: Boolean) {
   activity.dataStore.edit {
       // Uses the same key ModoTextoCollector reads, so flows built on this store emit the new
       // value.
       it[booleanPreferencesKey(Config.MODO_TEXTO)] = isChecked
   }
}
