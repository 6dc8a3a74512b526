/*
 * Draws a home-screen news widget with Glance, using only the state the caller passes in. The
 * title bar holds the app icon, the centred title, and refresh and settings buttons. The body
 * shows one of three states: a spinner while loading, a network error message, or a scrolling list
 * of articles. Tapping an article opens DetailActivity with that article's id. `onAppClick` and
 * `onSettingsClick` are called during composition to build their `Action`, while `onUpdate` is
 * handed over as a lambda that runs only when tapped.
 */
package com.tallevel.noticiasplay.widget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.background
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.components.CircleIconButton
import androidx.glance.appwidget.components.Scaffold
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.widget.domain.WidgetArticle

/**
 * The flags are checked in order: `loading` wins over `error`, and `error` wins over `articles`.
 * An empty `articles` list gives an empty list with no placeholder text.
 */
@Composable
fun NewsWidgetUI(
    title: String,
    loading: Boolean,
    articles: List<WidgetArticle>,
    error: Boolean,
    onUpdate: () -> Unit,
    onAppClick: () -> Action,
    onSettingsClick: () -> Action
) {
    Scaffold(
        titleBar = {
            Row(
                modifier = GlanceModifier
                    .background(Color.Black)
                    .fillMaxWidth()
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `onAppClick()` is called every time the title bar is composed, so it must only
                // build an `Action` and have no side effects of its own.
                CircleIconButton(
                    imageProvider = ImageProvider(R.mipmap.ic_header),
                    contentDescription = null,
                    onClick = onAppClick(),
                    modifier = GlanceModifier,
                    backgroundColor = null,
                    contentColor = GlanceTheme.colors.primary
                )
                // `defaultWeight` gives the title all the width the buttons leave, so the app icon
                // sits at the left, the refresh and settings buttons sit at the right, and the
                // text is centred between them.
                Text(
                    text = title,
                    modifier = GlanceModifier.defaultWeight(),
                    style = TextStyle(
                        color = ColorProvider(Color.White),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                )
                // Unlike the other two buttons, this one takes the lambda itself rather than its
                // result, so the refresh runs on tap and not during composition.
                CircleIconButton(
                    imageProvider = ImageProvider(R.drawable.baseline_refresh_24),
                    contentDescription = null,
                    onClick = onUpdate,
                    backgroundColor = null,
                    contentColor = ColorProvider(Color.White)
                )
                // Adds a 4 dp gap between the refresh and settings buttons.
                Spacer(GlanceModifier.width(4.dp))
                CircleIconButton(
                    imageProvider = ImageProvider(R.drawable.ic_settings),
                    contentDescription = null,
                    onClick = onSettingsClick(),
                    backgroundColor = null,
                    contentColor = ColorProvider(Color.White)
                )
            }
        },
        content = {
            if (loading) {
                // With `loading` and `error` both true, this spinner is what shows; the error text
                // only appears after loading ends.
                Box(
                    modifier = GlanceModifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                if (error) {
                    Box(
                        modifier = GlanceModifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The message comes from `LocalContext`, since Glance composition has no
                        // other `Context` here.
                        Text(
                            text = LocalContext.current.getString(R.string.news_widget_network_error),
                            style = TextStyle(
                                textAlign = TextAlign.Center
                            )
                        )
                    }
                } else {
                    LazyColumn {
                        // `article.id.toLong()` gives each row a stable item id, so id 42 becomes
                        // 42L. The click lambda builds a launch action whose parameter key is
                        // `"articleId"` with type `Int`. DetailActivity must read it with the same
                        // name and type to get the id.
                        items(
                            items = articles,
                            itemId = { article -> article.id.toLong() },
                            itemContent = {
                                WidgetListItem(
                                    article = it,
                                    modifier = GlanceModifier.padding(4.dp)
                                ) { item ->
                                    actionStartActivity<DetailActivity>(
                                        actionParametersOf(
                                            ActionParameters.Key<Int>("articleId") to item.id
                                        )
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    )
}
