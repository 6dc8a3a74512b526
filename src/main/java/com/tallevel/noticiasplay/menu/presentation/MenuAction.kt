/*
 * User gestures on the menu, each carrying the category index and the clicked item, handled by
 * MenuViewModel.onAction.
 */
package com.tallevel.noticiasplay.menu.presentation

import com.tallevel.noticiasplay.menu.presentation.models.MenuCategoryUi
import com.tallevel.noticiasplay.menu.presentation.models.MenuSectionUi

sealed class MenuAction {
    data class ClickCategoryHeader(
        val categoryIndex: Int,
        val category: MenuCategoryUi
    ) : MenuAction()

    data class ClickSection(
        val categoryIndex: Int,
        val section: MenuSectionUi
    ) : MenuAction()

    /**
     * MenuViewModel.onAction treats this as a no-op, like ClickSection.
     */
    data class LongClickSection(
        val categoryIndex: Int,
        val section: MenuSectionUi
    ) : MenuAction()
}
