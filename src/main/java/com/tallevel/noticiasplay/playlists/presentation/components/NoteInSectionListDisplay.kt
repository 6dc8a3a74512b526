/*
 * Renders one row of a section's note list, with a title, an optional subtitle, a wave icon while
 * the note is playing, and a queue toggle icon. Tapping the row or the icon checks connectivity at
 * that moment. It calls onQueue only when a network is available and otherwise shows a short
 * toast. Text and icons share one animated tint, so changes between the playing, custom and
 * default colors fade instead of jumping. The caller owns the queued state: the row only reflects
 * isQueued and reports taps through onQueue.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.playlists.utils.NetworkConnectionState
import com.tallevel.noticiasplay.playlists.utils.getCurrentConnectivityState

@Composable
fun NoteInSectionListDisplay(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    isPlaying: Boolean = false,
    isQueued: Boolean = false,
    onQueue: () -> Unit,
    color: Color? = null,
) {
    val context = LocalContext.current

    // Playing wins over a caller color, which in turn wins over the theme; for example, isPlaying
    // true with color set to red still gives playlist_blue, and isPlaying false with color null
    // gives colorScheme.secondary.
    val colorTarget = when {
        isPlaying -> colorResource(R.color.playlist_blue)
        color != null -> color
        else -> MaterialTheme.colorScheme.secondary
    }
    // A change of colorTarget animates from the current tint instead of snapping, and the single
    // animated value tints both texts and both icons.
    val noteColor by animateColorAsState(
        targetValue = colorTarget,
        label = "noteInSectionListDisplayColor"
    )

    // The drawable id doubles as the AnimatedContent key below, so flipping isQueued swaps the
    // icon with an animation.
    val iconId = if (isQueued) {
        R.drawable.ic_circle_checked
    } else {
        R.drawable.ic_circle_unchecked
    }

    // The click lambdas are remembered with context and onQueue as keys, so recomposition reuses
    // them until either key changes.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                onClick = remember(context, onQueue) {
                    {
                        // Only queue when there is a network connection; otherwise notify the user
                        when (getCurrentConnectivityState(context)) {
                            is NetworkConnectionState.Available -> onQueue()
                            is NetworkConnectionState.Unavailable -> Toast.makeText(
                                context,
                                R.string.audio_internet_error,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            )
            .padding(
                horizontal = 16.dp,
                vertical = 12.dp
            )
            .height(
                when (subtitle != null) {
                    // A subtitle adds a second text line, so the row content grows from 24dp to
                    // 40dp, on top of 12dp of padding above and below.
                    true -> 40.dp
                    else -> 24.dp
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The wave icon takes one weight share only while playing; without it, the row's width is
        // split 9 to 1 between the text column and the button.
        if (isPlaying) {
            Icon(
                painter = painterResource(id = R.drawable.ic_audio_wave),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .weight(1f)
                    .testTag("audio_wave_icon"),
                tint = noteColor
            )
        }

        Column(
            modifier = Modifier
                .weight(9f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                color = noteColor
            )
            // Only null hides the second line; an empty string still places an empty Text.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    color = noteColor
                )
            }
        }

        // The button repeats the row's connectivity check, so both tap targets give the same
        // result and the same toast when offline.
        IconButton(
            modifier = Modifier
                .weight(1f),
            onClick = remember(context, onQueue) {
                {
                    when (getCurrentConnectivityState(context)) {
                        is NetworkConnectionState.Available -> onQueue()
                        is NetworkConnectionState.Unavailable -> Toast.makeText(
                            context,
                            R.string.audio_internet_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        ) {
            // Keyed on the drawable id, so the content re-animates only when isQueued changes the
            // icon.
            AnimatedContent(
                targetState = iconId,
                label = "noteInSectionQueuedIcon"
            ) { icon ->
                val description = if (isQueued) {
                    // The description names what a tap would do, so a queued note reads as unqueue
                    // and an unqueued note as queue.
                    stringResource(R.string.unqueue_article)
                } else {
                    stringResource(R.string.queue_article)
                }
                Icon(
                    modifier = Modifier.size(20.dp),
                    painter = painterResource(id = icon),
                    contentDescription = description,
                    tint = noteColor
                )
            }
        }
    }
}

/**
 * Shows the playing state with a subtitle, in both light and dark themes.
 */
@PreviewLightDark
@Composable
fun NoteInSectionListDisplayPreview() {
    // remember keeps one no-op lambda across recompositions, so the row's remembered click
    // handlers are not rebuilt.
    val emptyAction = remember { {} }
    NoteInSectionListDisplay(
        title = "Esta es una nota prueba",
        subtitle = "M.A. Kiavelo",
        isPlaying = true,
        onQueue = emptyAction,
    )
}
