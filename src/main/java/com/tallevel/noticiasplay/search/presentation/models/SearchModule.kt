/*
 * A module tab of the search screen; id is one of SearchFragment's MODULO_ values.
 */
package com.tallevel.noticiasplay.search.presentation.models

data class SearchModule(
    val id: Int,
    val name: String,
    val isSelected: Boolean
)
