/*
 * Renders one playlist section as a card whose header row toggles expansion and queues the whole
 * section, and whose body lists the section's notes when it is expanded. The caller owns all
 * state: collapse, queued flags and the currently playing item come in as parameters, and taps go
 * back out through onClick, onQueue and onQueueNote with the note's index. Card height and header
 * color are animated from those inputs, so flipping isCollapsed or isQueued animates rather than
 * jumps. Both layouts use the same note rows: a plain Column sized by the computed height, or, in
 * detail mode, a LazyColumn inside a fixed 520 dp card.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/**
 * Displays a section header in a list with expandable and queuing functionality.
 *
 * This composable creates a card that shows a section title and allows the user to:
 * - Expand or collapse the section to show/hide its articles.
 * - Queue the entire section for playback.
 *
 * ### Usage
 * - `title`: The section title displayed in the header.
 * - `articles`: A list of article titles within the section.
 * - `authors`: An optional list of authors for the articles (default is empty).
 * - `isCollapsed`: A state indicating whether the section is collapsed.
 * - `isQueued`: Indicates whether the section is currently queued for playback.
 * - `articlesQueuedStates`: A list of queued states for each article within the section.
 * - `headerColor`: The background color of the header.
 * - `contentColor`: The color of the texts.
 * - `onClick`: A callback invoked when the user taps on the expand/collapse button.
 * - `onQueue`: A callback invoked when the user taps on the queue button.
 * - `onQueueNote`: A callback invoked when the user queues a specific note (article or column).
 */
@Composable
fun SectionHeaderListDisplay(
    title: String,
    articles: List<String>,
    currentMediaItemTitle: String,
    currentMediaItemSection: String,
    modifier: Modifier = Modifier,
    authors: List<String> = emptyList(),
    isCollapsed: Boolean = true,
    isQueued: Boolean = false,
    articlesQueuedStates: List<Boolean> = List(100) { false },
    onClick: () -> Unit,
    onQueue: () -> Unit,
    onQueueNote: (Int) -> Unit,
    headerColor: Color? = null,
    contentColor: Color? = null,
    isDetail: Boolean = false
) {
    // Header height plus one row per article, or a fixed height in the detail view
    val cardHeight by animateDpAsState(
        targetValue = if (isCollapsed) {
            // A collapsed card is one header row tall, leaving no room below the header.
            52.dp
        } else {
            if (!isDetail) {
                // Rows with an author line get 68 dp instead of 52 dp. For example, three articles
                // give 60 + 3 × 52 = 216 dp without authors and 60 + 3 × 68 = 264 dp with them,
                // with the extra 60 dp left for the header.
                if (authors.isEmpty())
                    (60 + (articles.size * 52)).dp
                else
                    (60 + (articles.size * 68)).dp
            } else {
                // Detail mode uses the same height whatever the article count, and the LazyColumn
                // below scrolls whatever does not fit.
                520.dp
            }
        },
        label = "cardExpansion"
    )

    // A queued section gets the highlight color. Otherwise the header falls back to the same color
    // as the card body, so an unqueued header blends into it.
    val cardHeaderBackground by animateColorAsState(
        targetValue = if (isQueued) {
            colorResource(R.color.playlist_list_display_headers)
        } else {
            headerColor ?: colorResource(R.color.darkgray)
        },
        label = "cardQueued"
    )

    // The drawable id is also the AnimatedContent key below, so a change of isQueued animates
    // between the two icons.
    val queuedIcon = if (isQueued) {
        R.drawable.ic_circle_checked
    } else {
        R.drawable.ic_circle_unchecked
    }

    // Height comes from the animated value, so the card grows and shrinks over several frames, and
    // content taller than the current height is cut off by the card bounds.
    Card(
        modifier = modifier.fillMaxWidth().height(cardHeight),
        colors = CardDefaults.cardColors(
            containerColor = headerColor ?: colorResource(R.color.darkgray),
            contentColor = contentColor
                ?: MaterialTheme.colorScheme.secondary,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 12.dp
        ),
    ) {
        Column {
            Row(
                modifier = Modifier
                    .background(cardHeaderBackground)
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Detail mode drops the expand/collapse toggle, so expansion there depends only on
                // the caller's isCollapsed. The 12 dp spacer keeps the title inset where the
                // button would otherwise be.
                if (!isDetail) {
                    IconButton(
                        onClick = {
                            onClick()
                        }
                    ) {
                        Icon(
                            painter = if (isCollapsed) painterResource(id = R.drawable.arrow_down)
                            else painterResource(id = R.drawable.arrow_up),
                            contentDescription = if (isCollapsed) stringResource(R.string.expand_section)
                            else stringResource(R.string.collapse_section)
                        )
                    }
                } else {
                    Spacer(modifier = Modifier.width(12.dp))
                }

                Text(
                    text = title,
                    color = contentColor ?: MaterialTheme.colorScheme.secondary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )

                // The weighted spacer takes the remaining row width, pushing the queue button to
                // the trailing edge.
                Spacer(modifier = Modifier.weight(1f))

                // Tapping only reports the event; the icon and header color change once the caller
                // passes a new isQueued.
                IconButton(
                    onClick = {
                        onQueue()
                    }
                ) {
                    AnimatedContent(queuedIcon, label = "queuedIcon") { icon ->
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = if (isQueued) stringResource(R.string.unqueue_section)
                            else stringResource(R.string.queue_section)
                        )
                    }
                }
            }

            // Notes are composed only while expanded, so the divider and rows disappear as soon as
            // isCollapsed turns true, before the height animation finishes.
            if (!isCollapsed) {
                HorizontalDivider(
                    thickness = 2.dp,
                    color = colorResource(R.color.divider_light)
                )

                if (isDetail) {
                    // Scrollable list inside the fixed card height
                    LazyColumn {
                        // authors and articlesQueuedStates are read by the article's index, so
                        // each needs at least as many entries as articles. The default queued list
                        // covers up to 100.
                        itemsIndexed(articles) { index, item ->
                            if (authors.isNotEmpty()) {
                                // When authors are present, the playing check compares the current
                                // media title against the author entry rather than the article
                                // title. It also requires the current section to equal this
                                // header's title.
                                val isNotePlaying = currentMediaItemTitle == authors[index] &&
                                        currentMediaItemSection == title

                                // onQueueNote receives the note's position in articles, and the
                                // caller maps that index back to the note.
                                NoteInSectionListDisplay(
                                    title = item,
                                    subtitle = authors[index],
                                    isPlaying = isNotePlaying,
                                    isQueued = articlesQueuedStates[index],
                                    onQueue = { onQueueNote(index) },
                                    color = contentColor
                                )

                            } else {
                                // Without authors, a note counts as playing when both its article
                                // title and this section's title match the current media item.
                                val isNotePlaying = currentMediaItemTitle == item &&
                                        currentMediaItemSection == title

                                NoteInSectionListDisplay(
                                    title = item,
                                    isPlaying = isNotePlaying,
                                    isQueued = articlesQueuedStates[index],
                                    onQueue = { onQueueNote(index) },
                                    color = contentColor
                                )
                            }

                            if (index != articles.size - 1) { // if the current note is not the last one in the section
                                HorizontalDivider(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp),
                                    thickness = 0.5.dp,
                                    color = colorResource(R.color.divider_light)
                                )
                            } else {
                                // The last note gets 48 dp of trailing space inside the scrolling
                                // list instead of a divider.
                                Spacer(modifier = Modifier.height(48.dp))
                            }
                        }
                    }

                } else {
                    // Compact display
                    Column {
                        // This branch builds the same rows as the detail branch, but composes
                        // every note at once. The card height computed above is what gives each
                        // row its space.
                        articles.forEachIndexed { index, article ->
                            if (authors.isNotEmpty()) {
                                val isNotePlaying = currentMediaItemTitle == authors[index] &&
                                        currentMediaItemSection == title

                                NoteInSectionListDisplay(
                                    title = article,
                                    subtitle = authors[index],
                                    isPlaying = isNotePlaying,
                                    isQueued = articlesQueuedStates[index],
                                    onQueue = { onQueueNote(index) },
                                    color = contentColor,
                                )

                            } else {
                                val isNotePlaying = currentMediaItemTitle == article &&
                                        currentMediaItemSection == title

                                NoteInSectionListDisplay(
                                    title = article,
                                    isPlaying = isNotePlaying,
                                    isQueued = articlesQueuedStates[index],
                                    onQueue = { onQueueNote(index) },
                                    color = contentColor,
                                )
                            }

                            // There is no trailing spacer here, because the computed card height
                            // already ends after the last row.
                            if (index != articles.size - 1) { // if the current note is not the last one in the section
                                HorizontalDivider(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp),
                                    thickness = 0.5.dp,
                                    color = colorResource(R.color.divider_light)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
