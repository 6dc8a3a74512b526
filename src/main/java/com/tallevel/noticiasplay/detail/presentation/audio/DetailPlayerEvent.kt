/*
 * DetailPlayerEvent is sealed, so a when over it can check that every request is handled. Only
 * Error, QueueArticle and Seek carry data: a message, a queue index and a Float seek position.
 */
package com.tallevel.noticiasplay.detail.presentation.audio

/**
 * What the article audio player asks DetailActivity to do.
 */
sealed interface DetailPlayerEvent {
    data object ChangeSpeed : DetailPlayerEvent
    data object ClickArticleInList : DetailPlayerEvent
    data object ClosePlayer : DetailPlayerEvent
    data class Error(val message: String) : DetailPlayerEvent
    data object Pause : DetailPlayerEvent
    data object Play : DetailPlayerEvent
    data object PlayNext : DetailPlayerEvent
    data object PlayPrevious : DetailPlayerEvent
    data class QueueArticle(val index: Int) : DetailPlayerEvent
    data object QueueSection : DetailPlayerEvent
    data class Seek(val position: Float) : DetailPlayerEvent
    data object ToggleList : DetailPlayerEvent
}
