/*
 * Display model holding an opinion article's id, title, date and content text.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion.models

data class OpinionArticleUi(
    val id: Int,
    val title: String,
    val date: String,
    val content: String,
)
