/*
 * What the results area shows instead of results: a progress indicator while searching, the
 * no-results message for the query, and the ask to choose a module.
 */
package com.tallevel.noticiasplay.search.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/**
 * Fills the results area and puts the indicator at the top centre, 32dp in. It uses the app's
 * primary colour, not the module theme.
 */
@Composable
fun LoadingAnimation(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.TopCenter) {
        CircularProgressIndicator(color = colorResource(R.color.colorPrimary))
    }
}

/**
 * query is passed as the format argument of search_no_results, so that string must take one
 * argument.
 */
@Composable
fun NoResultsAnimation(query: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.TopCenter) {
        Text(text = stringResource(R.string.search_no_results, query), textAlign = TextAlign.Center)
    }
}

/**
 * Uses the same padding and top alignment as the two boxes above, so the message sits where the
 * spinner was.
 */
@Composable
fun ChooseModuleAnimation(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.TopCenter) {
        Text(text = stringResource(R.string.search_choose_module), textAlign = TextAlign.Center)
    }
}
