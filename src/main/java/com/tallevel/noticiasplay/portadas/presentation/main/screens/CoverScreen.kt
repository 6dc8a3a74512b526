/*
 * Renders the cover feed as a grid of article blocks sized to the window width. The action bar is
 * hidden once, and the column count comes from the window's width class. Each article's spans are
 * worked out for that count, then a rows-by-columns grid is filled with fillIndices so every
 * article can be given its location. The located articles go to BlockGrid inside a Scaffold whose
 * top bar collapses with scrolling, and pulling to refresh sends CoverAction.Refresh through
 * onAction.
 */
package com.tallevel.noticiasplay.portadas.presentation.main.screens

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext

import com.tallevel.noticiasplay.core.presentation.components.CoreTopAppBar
import com.tallevel.noticiasplay.core.presentation.screens.LoadingScreen
import com.tallevel.noticiasplay.core.presentation.util.findActivity
import com.tallevel.noticiasplay.core.presentation.util.roundUp
import com.tallevel.noticiasplay.portadas.presentation.core.CoverAction
import com.tallevel.noticiasplay.portadas.presentation.core.components.BlockGrid
import com.tallevel.noticiasplay.portadas.presentation.core.models.toFeedArticle
import com.tallevel.noticiasplay.portadas.presentation.core.models.toFeedArticleLocated
import com.tallevel.noticiasplay.portadas.presentation.core.util.fillIndices
import com.tallevel.noticiasplay.portadas.presentation.core.util.toDisplayable
import com.tallevel.noticiasplay.portadas.presentation.main.CoverState

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun CoverScreen(
    state: CoverState,
    onAction: (CoverAction) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val activity = context.findActivity()
    // The safe cast yields null for any activity that is not an AppCompatActivity, so the action
    // bar is left untouched there.
    val appCompatActivity = activity as? AppCompatActivity
    val windowInfo = appCompatActivity?.supportActionBar

    // Keyed on Unit, this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        windowInfo?.hide()
    }

    val topAppBarState = rememberTopAppBarState()
    // With enterAlways, the bar hides as content scrolls down and comes back on any upward scroll.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

    val adaptiveInfo = activity?.let { calculateWindowSizeClass(it) }
    // If no activity is found, adaptiveInfo is null and the else branch falls back to one column.
    val columns = when (adaptiveInfo?.widthSizeClass) {
        WindowWidthSizeClass.Compact -> 1
        WindowWidthSizeClass.Medium -> 2
        WindowWidthSizeClass.Expanded -> 3
        else -> 1
    }

    AnimatedContent(
        targetState = state.isLoading && state.articles.isEmpty(),
        label = "CoverScreenAnimation"
    ) { isLoading ->
        if (isLoading) {
            LoadingScreen()
        }else{
            // The spans depend on columns, so they are recomputed when the width class changes.
            val feedArticles = state.articles.map { it.toFeedArticle(columns) }
            // Rows needed to hold every article's span area in the given column count
            val rows = (feedArticles.sumOf { it.xSpan * it.ySpan }
                .toFloat() / columns
            ).roundUp()
            // The grid starts all zeros, for example three rows of two zeros when rows is 3 and
            // columns is 2.
            val initialGrid = Array(rows) { IntArray(columns) { 0 } }
            // fillIndices places the articles in this grid, and toFeedArticleLocated reads their
            // positions back from the result.
            val filledGrid = initialGrid.fillIndices(feedArticles)

            Log.d("FilledGrid", filledGrid.toDisplayable())

            val feedArticlesLocated = feedArticles.map { it.toFeedArticleLocated(filledGrid) }

            // The nested scroll connection lets the content's scrolling drive the top bar, while
            // the caller's modifier goes to BlockGrid.
            Scaffold(
                modifier = Modifier
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                topBar = {
                    CoreTopAppBar(
                        title = "Opinión",
                        onNavigateBack = {},
                        onClickSearch = {},
                        scrollBehavior = scrollBehavior
                    )
                },
            ) { innerPadding ->
                PullToRefreshBox(
                    modifier = Modifier.padding(innerPadding),
                    isRefreshing = state.isRefreshing,
                    onRefresh = { onAction(CoverAction.Refresh) }
                ){
                    BlockGrid(
                        feedArticlesLocated,
                        columns = columns,
                        modifier = modifier
                    )
                }
            }

        }
    }
}
