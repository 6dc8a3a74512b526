/*
 * Contract for storing two boolean preferences and loading the menu; setters suspend, while
 * readers expose values as Flows.
 */
package com.tallevel.noticiasplay.appmenu.domain

import com.tallevel.noticiasplay.appmenu.data.Grupo
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.flow.Flow

interface AppMenuRepository {

    suspend fun setTextMode(textMode: Boolean)

    fun textMode(): Flow<Boolean>

    suspend fun setShouldShowNewFeatureDialog(show:Boolean)

    fun shouldShowNewFeatureDialog() : Flow<Boolean>

    /**
     * Each emitted menu list arrives wrapped in Resource.
     */
    fun loadMenu(): Flow<Resource<List<Grupo>>>
}
