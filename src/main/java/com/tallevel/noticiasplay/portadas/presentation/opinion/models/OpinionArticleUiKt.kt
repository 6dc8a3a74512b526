/*
 * Maps an ArticuloBase to OpinionArticleUi, copying the id and turning a null titulo, fechaHora or
 * resumen into an empty string.
 */
@file:JvmName("OpinionArticleUiKt")

package com.tallevel.noticiasplay.portadas.presentation.opinion.models

import com.tallevel.noticiasplay.articles.data.ArticuloBase

fun ArticuloBase.toOpinionArticleUi() = OpinionArticleUi(
    id = this.id,
    title = this.titulo ?: "",
    date = this.fechaHora ?: "",
    content = this.resumen ?: "",
)
