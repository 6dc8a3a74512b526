/*
 * A chip of the results header: a category or a publication filter.
 */
package com.tallevel.noticiasplay.search.presentation.models

sealed interface Chip {
    data class Category(val category: CategoryChip) : Chip
    data class Publication(val publication: CategoryChip) : Chip
}
