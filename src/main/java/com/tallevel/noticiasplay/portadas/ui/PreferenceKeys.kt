/*
 * Keys of the app's Preferences DataStore read by the covers.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.tallevel.noticiasplay.utilities.Config

object PreferenceKeys {
    /** Reader (text) mode, stored under Config.MODO_TEXTO. */
    val READER_MODE: Preferences.Key<Boolean> = booleanPreferencesKey(Config.MODO_TEXTO)
}
