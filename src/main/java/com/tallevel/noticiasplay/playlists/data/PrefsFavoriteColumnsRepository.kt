/*
 * Keeps followed editor ids as a string set in private preferences and mirrors them, sorted, in a
 * StateFlow. Each insert or delete rebuilds the set from the flow's current value, saves it and
 * rereads preferences to refresh the flow.
 */
package com.tallevel.noticiasplay.playlists.data

import android.content.Context
import com.tallevel.noticiasplay.playlists.domain.entities.FavoriteColumn
import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Keeps the followed columnists' ids in the app's preferences. */
class PrefsFavoriteColumnsRepository(ctx: Context) : FavoriteColumnsRepository {
    private val prefs = ctx.getSharedPreferences("favorite_columns", Context.MODE_PRIVATE)
    private val items = MutableStateFlow(read())

    private fun read(): List<FavoriteColumn> =
        prefs.getStringSet("editorIds", emptySet())!!.sorted().map { FavoriteColumn(it) }

    private fun write(ids: Set<String>) {
        prefs.edit().putStringSet("editorIds", ids).apply()
        items.value = read()
    }

    override val allItemsStream: Flow<List<FavoriteColumn>> = items

    override suspend fun insertItem(item: FavoriteColumn) {
        // Adding an id already present saves an unchanged set, so the flow's value stays equal and
        // nothing is re-emitted.
        write(items.value.map { it.editorId }.toSet() + item.editorId)
    }

    override suspend fun deleteFavoriteColumn(editorId: String) {
        write(items.value.map { it.editorId }.toSet() - editorId)
    }
}
