/*
 * Defines the category UI model and converts a CategoriaSeccion into it, mapping each of its lite
 * sections one by one.
 */
package com.tallevel.noticiasplay.menu.presentation.models

import com.tallevel.noticiasplay.objects.CategoriaSeccion

data class MenuCategoryUi(
    val title: String?,
    val id: Int,
    val sections: List<MenuSectionUi>,
    val showAllSelector: Boolean,
    val selected: Boolean = false,
    val expanded: Boolean = false
)

/**
 * excludeTitle gives an empty title, not null; a null lstSeccionesLite gives an empty list;
 * showAllSelector is always true.
 */
fun CategoriaSeccion.toMenuCategoryUi(excludeTitle: Boolean = false, selected: Boolean = false): MenuCategoryUi {
    return MenuCategoryUi(
        title = if(!excludeTitle) nombre else "",
        id = id,
        sections = lstSeccionesLite?.map { it.toMenuSectionUi() }.orEmpty(),
        showAllSelector = true,
        selected = selected
    )
}
