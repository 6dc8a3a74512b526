/*
 * Renders the audio player for the article detail screen, with an article list that can slide open
 * above it. Two columns are stacked in one Box: the first holds the list and the second holds the
 * player, and each pushes its content to the bottom with a weighted spacer. Both are shown or
 * hidden by flags in DetailActivityState. Every user action becomes a DetailPlayerEvent passed to
 * onEvent, so the composable keeps no state of its own. The player's measured size goes back to
 * the caller through onSizeChanged.
 */
package com.tallevel.noticiasplay.detail.presentation.audio.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.AudioPlayer
import com.tallevel.noticiasplay.detail.presentation.audio.DetailPlayerEvent
import com.tallevel.noticiasplay.playlists.presentation.components.SectionHeaderListDisplay
import com.tallevel.noticiasplay.viewmodels.DetailActivityState

/**
 * The enabled flags for previous, next and play, and queueLength, come in as separate parameters
 * rather than from state, and clicks leave only through onEvent.
 */
@Composable
fun DetailAudioPlayer(
    windowSizeClass: WindowWidthSizeClass,
    state: DetailActivityState,
    isPreviousEnabled: Boolean,
    isNextEnabled: Boolean,
    isPlayEnabled: Boolean,
    queueLength: Int,
    onEvent: (DetailPlayerEvent) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    modifier: Modifier = Modifier
) {
    // A Box draws its children in order, so the player column, declared second, is drawn over the
    // list column where the two overlap.
    Box(modifier = modifier) {
        Column {
            // Takes all spare height in the column, which pushes the list down until it rests on
            // the fixed spacer below it.
            Spacer(modifier = Modifier.weight(1f))
            // Follows isListOpen: opening grows the list from zero height and closing collapses
            // it, instead of showing or hiding it at once.
            AnimatedVisibility(
                visible = state.isListOpen,
                enter = expandVertically(),
                exit = shrinkVertically(),
                label = "DetailPlayerListAnimation"
            ) {
                // The title and currentMediaItemSection parameters both receive state.sectionTitle, and the
                // playing item's title marks the selected article. onQueueNote forwards
                // its index inside QueueArticle, whereas onClick sends ClickArticleInList
                // with no index.
                SectionHeaderListDisplay(
                    title = state.sectionTitle,
                    articles = state.articles,
                    currentMediaItemTitle = state.currentMediaItemTitle,
                    currentMediaItemSection = state.sectionTitle,
                    isCollapsed = true,
                    isQueued = state.isSectionQueued,
                    articlesQueuedStates = state.articleQueuedStates,
                    onClick = { onEvent(DetailPlayerEvent.ClickArticleInList) },
                    onQueue = { onEvent(DetailPlayerEvent.QueueSection) },
                    onQueueNote = { index ->
                        onEvent(DetailPlayerEvent.QueueArticle(index))
                    },
                    isDetail = true,
                    headerColor = colorResource(R.color.audio_player_list_container),
                    contentColor = colorResource(R.color.audio_player_content)
                )
            }
            // Keeps the list above the player, which is drawn in the column below
            Spacer(modifier = Modifier.height(148.dp))
        }
        Column {
            // Uses the same bottom alignment as the list column, so the player sits at the bottom
            // edge of the Box.
            Spacer(modifier = Modifier.weight(1f))
            AnimatedVisibility(
                visible = state.isPlayerOpen,
                enter = expandVertically(),
                exit = shrinkVertically(),
                label = "DetailAudioPlayerAnimation"
            ) {
                // onSizeChanged reports the player's pixel size each time its measured size
                // changes, including during the expand and shrink animation. playIndex is raised
                // by one before it is passed on, so a state.playIndex of 0 is passed as 1
                // alongside queueLength. The list button sends ToggleList rather than a separate
                // open event.
                AudioPlayer(
                    modifier = Modifier
                        .onSizeChanged(onSizeChanged),
                    windowWidthSizeClass = windowSizeClass,
                    isPlaying = state.isAudioPlaying,
                    isPreviousEnabled = isPreviousEnabled,
                    isNextEnabled = isNextEnabled,
                    isPlayEnabled = isPlayEnabled,
                    title = state.currentMediaItemTitle,
                    duration = state.currentMediaItemDuration,
                    progress = state.currentMediaProgress,
                    playbackSpeed = state.playbackSpeed,
                    queuePosition = state.playIndex + 1,
                    queueLength = queueLength,
                    onPause = { onEvent(DetailPlayerEvent.Pause) },
                    onResume = { onEvent(DetailPlayerEvent.Play) },
                    onPlayNext = { onEvent(DetailPlayerEvent.PlayNext) },
                    onPlayPrevious = { onEvent(DetailPlayerEvent.PlayPrevious) },
                    onSeekTo = { onEvent(DetailPlayerEvent.Seek(it)) },
                    onChangePlaybackSpeed = { onEvent(DetailPlayerEvent.ChangeSpeed) },
                    onOpenList = { onEvent(DetailPlayerEvent.ToggleList) },
                    onClosePlayer = { onEvent(DetailPlayerEvent.ClosePlayer) },
                    containerColor = colorResource(R.color.audio_player_container),
                    contentColor = colorResource(R.color.audio_player_content),
                    isInDetail = true
                )
            }
        }
    }
}
