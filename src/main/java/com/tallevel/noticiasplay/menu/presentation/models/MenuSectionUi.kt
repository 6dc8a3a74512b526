/*
 * Defines the section UI model and maps a SeccionLite to it, with every result unselected.
 */
package com.tallevel.noticiasplay.menu.presentation.models

import com.tallevel.noticiasplay.objects.SeccionLite

data class MenuSectionUi(
    val id: Int,
    val name: String,
    val thumbnail: String,
    val ca: Boolean,
    val isEditionImpresa: Boolean,
    val selected: Boolean
)

/**
 * Null text becomes empty; ca is true only for 1, and isEditionImpresa is true for any nonzero
 * tipop.
 */
fun SeccionLite.toMenuSectionUi(): MenuSectionUi =
    MenuSectionUi(
        id = id,
        name = name ?: "",
        thumbnail = thumbnail ?: "",
        ca = ca == 1,
        isEditionImpresa = tipop != 0,
        selected = false
    )
