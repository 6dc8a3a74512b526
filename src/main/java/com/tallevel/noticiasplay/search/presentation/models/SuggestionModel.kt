/*
 * A most-viewed article shown while the search query is empty.
 */
package com.tallevel.noticiasplay.search.presentation.models

data class Suggestion(
    val articleId: Int,
    val imageUrl: String,
    val category: String,
    val title: String
)
