/*
 * Stores the two tooltip flags in a Preferences DataStore. Each save method writes one key inside
 * edit. Each flow hands every preferences snapshot that dataStore.data emits to
 * ShowDetailTooltipCollector or ShowSearchTooltipCollector, built around the flow's own collector.
 * Because both are built with flow, each new collection subscribes to dataStore.data afresh.
 */
package com.tallevel.noticiasplay.detail.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Remembers whether the detail and search tooltips are still to be shown; both read true until
 * saved otherwise.
 */
class DetailPreferencesRepository(private val dataStore: DataStore<Preferences>) {

    companion object {
        val SHOW_DETAIL_TOOLTIP = booleanPreferencesKey("show_detail_tooltip")
        val SHOW_SEARCH_TOOLTIP = booleanPreferencesKey("show_search_tooltip")
    }

    val showDetailTooltip: Flow<Boolean> = flow {
        dataStore.data.collect(ShowDetailTooltipCollector(this))
    }

    val showSearchTooltip: Flow<Boolean> = flow {
        dataStore.data.collect(ShowSearchTooltipCollector(this))
    }

    suspend fun saveDetailTooltipPreference(show: Boolean) {
        dataStore.edit { it[SHOW_DETAIL_TOOLTIP] = show }
    }

    suspend fun saveSearchTooltipPreference(show: Boolean) {
        dataStore.edit { it[SHOW_SEARCH_TOOLTIP] = show }
    }
}
