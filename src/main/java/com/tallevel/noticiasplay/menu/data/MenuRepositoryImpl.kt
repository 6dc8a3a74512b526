/*
 * Keeps the sections menu's tooltip flag (pin a section to the home screen) in the app's
 * Preferences DataStore. Unset reads as true: the tooltip shows until it is turned off.
 */
package com.tallevel.noticiasplay.menu.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.tallevel.noticiasplay.menu.domain.MenuRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject

class MenuRepositoryImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>
) : MenuRepository {

    companion object {
        val SHOULD_SHOW_TOOLTIP = booleanPreferencesKey("should_show_tooltip")
    }

    override fun shouldShowTooltip(): Flow<Boolean> =
        dataStore.data.map { it[SHOULD_SHOW_TOOLTIP] ?: true }

    override suspend fun setShouldShowTooltip(show: Boolean) {
        dataStore.edit { it[SHOULD_SHOW_TOOLTIP] = show }
    }
}
