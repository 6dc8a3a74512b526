/*
 * A search hit as the results list shows it; id is the hit's infostats idfp.
 */
package com.tallevel.noticiasplay.search.presentation.models

data class SearchResult(
    val id: String,
    val imageUrl: String,
    val category: String,
    val date: String,
    val title: String,
    val summary: String,
    val type: SearchResultType
)
