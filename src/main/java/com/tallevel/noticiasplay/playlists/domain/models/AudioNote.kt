package com.tallevel.noticiasplay.playlists.domain.models

/** A note that can be listened to: its title, author or summary, preview image and audio. */
data class AudioNote(
    val title: String,
    val subtitle: String,
    val prevUrl: String,
    val editorId: String? = null,
    val mp3Url: String = "",
)
