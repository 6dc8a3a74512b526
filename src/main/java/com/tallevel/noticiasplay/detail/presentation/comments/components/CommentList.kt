/*
 * Shows comments in a scrolling list inside a pull-to-refresh container, handing each comment back
 * to the caller when it is reported or shared. The caller owns both the list and the refresh flag;
 * pulling only calls onRefresh, and the spinner stays until the caller sets isRefreshing to false.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentList(
    comments: List<CommentUi>,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onReportComment: (CommentUi) -> Unit,
    onShareComment: (CommentUi) -> Unit,
    modifier: Modifier = Modifier
) {
    // One remembered state is shared by the box and its custom indicator, so the spinner follows
    // the same drag progress that triggers the refresh.
    val pullToRefreshState = rememberPullToRefreshState()
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        state = pullToRefreshState,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullToRefreshState,
                isRefreshing = isRefreshing,
                containerColor = colorResource(R.color.bkg_dark_gray),
                color = colorResource(R.color.colorAccent),
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    ) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            itemsIndexed(comments) { index, comment ->
                CommentBox(
                    comment = comment,
                    onReport = { onReportComment(comment) },
                    onShare = { onShareComment(comment) }
                )
                // With three comments, lastIndex is 2: rows 0 and 1 get a divider below them, and
                // row 2 gets the spacer instead of a trailing divider.
                if(index != comments.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = colorResource(R.color.detail_txt_divider)
                    )
                } else {
                    // The spacer takes its height only from the navigation bar inset, so the last
                    // comment can scroll clear of the system bar.
                    Spacer(Modifier.navigationBarsPadding())
                }
            }
        }
    }
}

@Preview
@Composable
private fun CommentListPreview() {
    // The empty list draws no rows, so this preview shows only the refresh container.
    CommentList(
        comments = emptyList(),
        isRefreshing = false,
        onRefresh = {},
        onReportComment = {},
        onShareComment = {}
    )
}
