/*
 * Comment fields ready for display, all plain non-null strings for the UI.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.models

data class CommentUi (
    val index : String,
    val comment : String,
    val name : String,
)
