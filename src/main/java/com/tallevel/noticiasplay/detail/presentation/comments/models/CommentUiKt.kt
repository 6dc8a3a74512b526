/*
 * Maps a Comentario into a CommentUi, replacing each null field with an empty string so the UI
 * never receives null.
 */
@file:JvmName("CommentUiKt")

package com.tallevel.noticiasplay.detail.presentation.comments.models

import com.tallevel.noticiasplay.comentarios.Comentario

fun Comentario.toCommentUi(): CommentUi {
    return CommentUi(
        index = this.consecutivo ?: "",
        comment = this.comentario ?: "",
        name = this.nombre ?: "",
    )
}
