/*
 * Serializable wrapper holding the menu's list of Grupo entries for kotlinx decoding.
 */
package com.tallevel.noticiasplay.appmenu.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuDto(
    val grupos:List<Grupo>
)
