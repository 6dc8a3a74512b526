/*
 * Lists the user intents the comments screen can emit; only sharing and reporting carry the
 * CommentUi they act on.
 */
package com.tallevel.noticiasplay.detail.presentation.comments

import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi

sealed class CommentsAction {

    data object PullToRefresh : CommentsAction()

    data object CloseCommentsSheet : CommentsAction()

    data object ClickNewComment : CommentsAction()

    data object ShowComments : CommentsAction()

    /**
     * Holds the whole CommentUi rather than an id, so the handler gets the full comment.
     */
    data class ShareComment(val comment: CommentUi) : CommentsAction()

    data class ReportComment(val comment: CommentUi) : CommentsAction()
}
