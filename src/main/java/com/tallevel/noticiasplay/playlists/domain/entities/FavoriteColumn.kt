package com.tallevel.noticiasplay.playlists.domain.entities

/** An opinion columnist the reader follows, by editor id. */
data class FavoriteColumn(val editorId: String)
