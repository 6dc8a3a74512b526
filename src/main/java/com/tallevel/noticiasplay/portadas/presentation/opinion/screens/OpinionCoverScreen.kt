/*
 * Renders the opinion cover. While it is on screen it hides the activity's action bar, picks a
 * column count from the window width, and shows a loading view, the article grid or an offline
 * error. Articles from the state become feed items. Their spans are packed into a rows-by-columns
 * integer grid, and each item then takes its position from that grid before BlockGrid lays it out.
 * All user input leaves through onAction as OpinionCoverAction values, and the only state kept
 * here is the top bar's scroll state.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion.screens

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreTopAppBar
import com.tallevel.noticiasplay.core.presentation.screens.ErrorScreen
import com.tallevel.noticiasplay.core.presentation.screens.LoadingScreen
import com.tallevel.noticiasplay.core.presentation.util.findActivity
import com.tallevel.noticiasplay.core.presentation.util.roundUp
import com.tallevel.noticiasplay.portadas.presentation.core.FeedArticleAction
import com.tallevel.noticiasplay.portadas.presentation.core.components.BlockGrid
import com.tallevel.noticiasplay.portadas.presentation.core.models.toFeedArticleLocated
import com.tallevel.noticiasplay.portadas.presentation.core.models.toFeedArticlesOpinionCover
import com.tallevel.noticiasplay.portadas.presentation.core.util.fillIndices
import com.tallevel.noticiasplay.portadas.presentation.core.util.toDisplayable
import com.tallevel.noticiasplay.portadas.presentation.opinion.OpinionCoverAction
import com.tallevel.noticiasplay.portadas.presentation.opinion.OpinionCoverState

/**
 * Stateless screen: the caller owns OpinionCoverState and handles every action raised here,
 * including refresh and back navigation.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun OpinionCoverScreen(
    state: OpinionCoverState,
    onAction: (OpinionCoverAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val activity = context.findActivity()
    // Null when the host is not an AppCompatActivity or has no support action bar, in which case
    // both effects below do nothing.
    val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar
    // Keyed on Unit, so the bar is hidden once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        supportActionBar?.hide()
    }
    // Paired with the hide above so that leaving the screen brings back the host's action bar.
    DisposableEffect(Unit) {
        onDispose {
            // Restaura el ActionBar
            supportActionBar?.show()
        }
    }

    val topAppBarState = rememberTopAppBarState()
    // Material3 behavior that collapses the top bar as content scrolls and brings it back as soon
    // as scrolling reverses; it only takes effect once its connection is attached to the Scaffold
    // below.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

    // Without an activity the size class is null, and the when below falls back to a single
    // column.
    val windowSizeClass = activity?.let {
        calculateWindowSizeClass(it)
    }

    // Compact, Medium and Expanded widths give 1, 2 and 3 columns. This value sizes both the cell
    // grid and BlockGrid, so the two must stay in step.
    val columns = when (windowSizeClass?.widthSizeClass) {
        WindowWidthSizeClass.Compact -> 1
        WindowWidthSizeClass.Medium -> 2
        WindowWidthSizeClass.Expanded -> 3
        else -> 1
    }

    // Connectivity is read directly during composition rather than observed here, so this branch
    // is re-evaluated only when the screen recomposes.
    if (Connectivity.isOnline(context)) {
        // An error forces the content branch even while isLoading is still true.
        AnimatedContent(
            targetState = state.isLoading && !state.isError,
            label = "OpinionCoverScreenAnimation"
        ) { isLoading ->
            if (isLoading) {
                LoadingScreen()
            } else {
                // Columns is passed in so the mapped items carry spans sized for the current
                // width.
                val feedArticles = state.articles.toFeedArticlesOpinionCover(
                    columns = columns,
                    author = state.author,
                    imageUrl = state.imageUrl,
                    config = state.adapterConfig,
                    onAction = { feedArticleAction ->
                        when(feedArticleAction) {
                            is FeedArticleAction.ClickHubOpinionCover -> {
                                // Only the hub opinion cover click is mapped, and it forwards the
                                // article id.
                                onAction(
                                    OpinionCoverAction.ClickOpinionArticle(feedArticleAction.id)
                                )
                            }
                        }

                    }
                )

                // Filas necesarias para acomodar los spans de todos los artículos
                val size = feedArticles.sumOf { it.xSpan * it.ySpan }
                // For example, 3 columns and spans summing to 7 cells give 7/3 ≈ 2.33, which
                // roundUp turns into the row count.
                val rows = (size.toFloat() / columns).roundUp()

                // Every cell starts at 0 before fillIndices writes into it.
                val empty = Array(rows) {
                    IntArray(columns)
                }

                // The filled grid is logged as text under the FilledGrid tag each time this branch
                // composes.
                val filledGrid = empty.fillIndices(feedArticles).also {
                    Log.d("FilledGrid", it.toDisplayable())
                }

                // Each item reads its location back from the filled grid, so the grid must be
                // complete before this mapping runs.
                val feedArticlesLocated = feedArticles.map {
                    it.toFeedArticleLocated(filledGrid)
                }

                // The nested scroll connection lets scrolling inside the grid drive the top bar's
                // collapse.
                Scaffold(
                    modifier = modifier
                        .nestedScroll(scrollBehavior.nestedScrollConnection),
                    topBar = {
                        CoreTopAppBar(
                            title = state.adapterConfig?.nombreSeccion.orEmpty(),
                            scrollBehavior = scrollBehavior,
                            onNavigateBack = {
                                onAction(OpinionCoverAction.NavigateBack)
                            },
                            onClickPlaylists = {
                                onAction(
                                    OpinionCoverAction.ClickPlaylistsIcon
                                )
                            },
                            onClickAvisos = {
                                onAction(
                                    OpinionCoverAction.ClickAvisosIcon
                                )
                            },
                            onClickSearch = {
                                onAction(
                                    OpinionCoverAction.ClickSearchIcon
                                )
                            },
                            onClickRightMenu = {
                                onAction(
                                    OpinionCoverAction.ClickRightMenu
                                )
                            }
                        )
                    }
                ) { innerPadding ->
                    PullToRefreshBox(
                        modifier = Modifier.padding(innerPadding),
                        isRefreshing = state.isRefreshing,
                        onRefresh = {
                            onAction(
                                OpinionCoverAction.Refresh
                            )
                        },
                    ) {
                        // Receives the same columns value used to build the grid, so item
                        // positions match the layout.
                        BlockGrid(
                            children = feedArticlesLocated,
                            columns = columns
                        )
                    }
                }
            }
        }
    } else {
        // Replaces the whole scaffold, so no top bar or back button is shown while offline.
        ErrorScreen(
            messageId = R.string.no_internet_error_message,
        ) {
            // Retrying sends the same Refresh action as pull-to-refresh.
            onAction(OpinionCoverAction.Refresh)
        }
    }
}
