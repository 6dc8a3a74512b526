/*
 * The app's Preferences DataStore: text mode, tooltip flags and other small settings read as
 * flows.
 */
package com.tallevel.noticiasplay

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
