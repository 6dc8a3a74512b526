/*
 * Immutable menu snapshot that starts empty, with the tooltip hidden until loaded.
 */
package com.tallevel.noticiasplay.menu.presentation

import com.tallevel.noticiasplay.menu.presentation.models.MenuCategoryUi

data class MenuState(
    val categories:List<MenuCategoryUi> = emptyList(),
    val shouldShowTooltip: Boolean = false,
    val hasShownTooltip: Boolean = false
)
