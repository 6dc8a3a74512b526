/*
 * Supplies the playlist code's favourite-columns repository, created from the given context on
 * first access and then reused for every later read.
 */
package com.tallevel.noticiasplay.playlists.di

import android.content.Context
import com.tallevel.noticiasplay.playlists.data.PrefsFavoriteColumnsRepository
import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository

class DefaultPlaylistContainer(private val context: Context) : PlaylistContainer {
    override val favoriteColumnsRepository: FavoriteColumnsRepository by lazy {
        PrefsFavoriteColumnsRepository(context)
    }
}
