/*
 * Contract for followed columnists: a stream of the current list and suspending calls to add or
 * remove one.
 */
package com.tallevel.noticiasplay.playlists.domain.repositories

import com.tallevel.noticiasplay.playlists.domain.entities.FavoriteColumn
import kotlinx.coroutines.flow.Flow

interface FavoriteColumnsRepository {
    val allItemsStream: Flow<List<FavoriteColumn>>
    suspend fun insertItem(item: FavoriteColumn)
    suspend fun deleteFavoriteColumn(editorId: String)
}
