/*
 * Holds, as one immutable value, the state a detail screen draws from: the audio queue and
 * playback progress, section queueing, favorites, toolbar, dialogs and the comments list.
 */
package com.tallevel.noticiasplay.viewmodels

import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi

/**
 * Changes go through copy, which replaces only the named fields and keeps the rest. Defaults give
 * a closed player, speed 1, eight placeholder article strings and 100 false queued flags. The
 * queue starts empty while playIndex is 0, so looking up queue[playIndex] needs a non-empty queue
 * first.
 */
data class DetailActivityState (
    val queue: List<ArticuloAudio> = emptyList(),
    val playIndex: Int = 0,
    val isPlayerOpen: Boolean = false,
    val isListOpen: Boolean = false,
    val isAudioPlaying: Boolean = false,
    val currentMediaItemDuration: Int = 0,
    val currentMediaProgress: Int = 0,
    val currentMediaItemTitle: String = "",
    val currentMediaItemArt: String = "",
    val playbackSpeed: Float =1f,
    val sectionTitle: String = "",
    val articles: List<String> = List(8){ "PRUEBA" },
    val isSectionQueued: Boolean = false,
    val articleQueuedStates: List<Boolean> = List(100){ false },
    val error: String? = null,
    val favoriteEditorIds: List<String> = emptyList(),
    val hasBottomPadding: Boolean = false,
    val toolbarAlpha: Float = 1f,
    val favoriteIconState: AudioIconState = AudioIconState.DEFAULT,
    val shouldShowTooltip: Boolean = true,
    val playerHeight: Int = 0,
    val showFontSizeDialog: Boolean = false,
    val showCommentsPermissionDialog: Boolean = false,
    val showComments: Boolean = false,
    val showOnly10Comments: Boolean = false,
    val comments: List<CommentUi> = emptyList(),
    val commentsRefreshing: Boolean = false,
    val commentsLoading: Boolean =false,
)
