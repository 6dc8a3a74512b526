/*
 * Marks the detail, search and menu tooltips as already shown.
 */
package com.tallevel.noticiasplay.activities

import androidx.datastore.preferences.core.edit

import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.menu.data.MenuRepositoryImpl

private suspend fun saveTooltipPreferences(application: MyApplicationContext, activity: MainActivity) {
    // The three writes run one after another, each suspending; if one throws, the later ones are
    // skipped.
    application.detailPreferencesRepository.saveDetailTooltipPreference(true)
    application.detailPreferencesRepository.saveSearchTooltipPreference(true)
    activity.dataStore.edit {
        // This key belongs to MenuRepositoryImpl, so the menu side reads this flag.
        it[MenuRepositoryImpl.SHOULD_SHOW_TOOLTIP] = true
    }
}
