/*
 * A filter chip built from a search aggregate: its label, id, number of matches and selection.
 */
package com.tallevel.noticiasplay.search.presentation.models

import com.tallevel.noticiasplay.search.data.BusquedaAgregado

data class CategoryChip(
    val label: String,
    val id: String,
    val count: Int,
    val isSelected: Boolean
)

fun BusquedaAgregado.toCategoryChip(): CategoryChip = CategoryChip(
    label = nombre ?: "",
    id = id ?: nombre ?: "",
    count = cantidad,
    isSelected = false
)
