/*
 * Builds a search suggestion from an article; when the category is null it uses the publication
 * date, and then empty text.
 */
package com.tallevel.noticiasplay.search.presentation.models

import com.tallevel.noticiasplay.articles.data.ArticuloBase

fun ArticuloBase.toSuggestion(): Suggestion = Suggestion(
    articleId = id,
    imageUrl = imagenUrl ?: "",
    category = categoria ?: fechaPub ?: "",
    title = titulo ?: ""
)
