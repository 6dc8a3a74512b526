/*
 * Shows the comments panel as a flexible bottom sheet and turns every user gesture into a
 * CommentsAction passed to onAction, so all state changes happen in the caller. The caller
 * supplies the sheet state, the comment list and the loading flags, which are only read here. A
 * header with the count sits above an optional notice and the refreshable list, and a progress
 * indicator is laid over them while loading or refreshing.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.detail.presentation.comments.CommentsAction
import com.tallevel.noticiasplay.detail.presentation.comments.components.CommentList
import com.tallevel.noticiasplay.detail.presentation.comments.components.CommentsHeader
import com.tallevel.noticiasplay.detail.presentation.comments.components.MessageOnlyTenComments
import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi
import com.skydoves.flexible.bottomsheet.material3.FlexibleBottomSheet
import com.skydoves.flexible.core.FlexibleSheetState

/**
 * Holds no state of its own, so what is shown changes only when the caller recomposes it with new
 * arguments.
 */
@Composable
fun CommentsBottomSheet(
    state: FlexibleSheetState,
    comments: List<CommentUi>,
    isRefreshing: Boolean,
    isLoading: Boolean,
    showOnly10Comments: Boolean,
    onAction: (CommentsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Swiping the sheet away sends the same CloseCommentsSheet action as the header close button,
    // so both paths reach one handler. The all-zero insets keep the sheet from adding system-bar
    // padding.
    FlexibleBottomSheet(
        onDismissRequest = {
            onAction(
                CommentsAction.CloseCommentsSheet
            )
        },
        sheetState = state,
        containerColor = colorResource(id = R.color.detail_bkg_card),
        windowInsets = WindowInsets(
            left = 0.dp,
            top = 0.dp,
            right = 0.dp,
            bottom = 0.dp
        ),
        modifier = modifier
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .background(colorResource(R.color.comments_bkg))
        ) {

            // The count is the size of the list passed in, so it always matches the rows given: a
            // list of 10 shows 10.
            CommentsHeader(
                commentsCount = comments.size,
                onCloseClick = { onAction(CommentsAction.CloseCommentsSheet) },
                onNewCommentsClick = { onAction(CommentsAction.ClickNewComment) }
            )

            // The Box stacks its children, so the indicator drawn after the column overlays its
            // top-left corner instead of pushing the list down.
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    if (showOnly10Comments) {
                        MessageOnlyTenComments()
                    }

                    // Weight 1 gives the list the height left after the optional notice.
                    CommentList(
                        comments = comments,
                        isRefreshing = isRefreshing,
                        onRefresh = { onAction(CommentsAction.PullToRefresh) },
                        onReportComment = { onAction(CommentsAction.ReportComment(it)) },
                        onShareComment = { onAction(CommentsAction.ShareComment(it)) },
                        modifier = Modifier.weight(1f)
                    )

                }

                // Either flag shows the indicator: with isLoading false and isRefreshing true it
                // still appears.
                androidx.compose.animation.AnimatedVisibility(
                    visible = isLoading || isRefreshing,
                    enter = expandHorizontally(),
                    exit = shrinkHorizontally()
                ) {
                    LoadingProgress()
                }

            }
        }
    }
}
