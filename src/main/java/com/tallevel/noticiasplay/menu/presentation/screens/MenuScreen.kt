/*
 * Renders the menu as a MenuLazyGrid of the state's categories and turns each grid callback into
 * the matching MenuAction sent through onAction, so the screen keeps no state of its own.
 */
package com.tallevel.noticiasplay.menu.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.tallevel.noticiasplay.menu.presentation.MenuAction
import com.tallevel.noticiasplay.menu.presentation.MenuState
import com.tallevel.noticiasplay.menu.presentation.components.MenuLazyGrid

@Composable
fun MenuScreen(
    state: MenuState,
    onAction: (MenuAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes to the grid, the only element drawn.
    MenuLazyGrid(
        categories = state.categories,
        onClickHeader = { pos, category -> onAction(MenuAction.ClickCategoryHeader(pos, category)) },
        onClickSection = { pos, section -> onAction.invoke(MenuAction.ClickSection(pos, section)) },
        onLongClickSection = { pos, section -> onAction.invoke(MenuAction.LongClickSection(pos, section)) },
        modifier = modifier
    )
}
