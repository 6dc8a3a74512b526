package com.tallevel.noticiasplay.playlists.di

import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository

/** What the playlists part shares with the rest of the app. */
interface PlaylistContainer {
    val favoriteColumnsRepository: FavoriteColumnsRepository
}
