/*
 * Draws the printed-edition drawer: a dark column with an uppercase heading above the same
 * category grid that MenuScreen shows. Header clicks, section clicks and long clicks are wrapped
 * as MenuActions and passed to onAction, so all handling stays with the caller.
 */
package com.tallevel.noticiasplay.menu.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.menu.presentation.MenuAction
import com.tallevel.noticiasplay.menu.presentation.MenuState
import com.tallevel.noticiasplay.menu.presentation.components.MenuLazyGrid

@Composable
fun PrintedEditionDrawerMenu(
    state: MenuState,
    onAction: (MenuAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The column starts from a fresh Modifier, not the caller's, and applies background before
    // safeDrawingPadding so the dark color also fills the inset area; children are spaced 8dp
    // apart.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.darkgray))
            .safeDrawingPadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The explicit fontSize and fontWeight override those in titleLarge, and the string
        // resource is uppercased at runtime.
        Text(
            text = stringResource(R.string.edicion_impresa).uppercase(),
            modifier = Modifier
                .padding(horizontal = 8.dp),
            color = colorResource(R.color.txt_secondary_light),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        // Only the grid receives the caller's modifier.
        MenuLazyGrid(
            categories = state.categories,
            onClickHeader = { pos, category -> onAction(MenuAction.ClickCategoryHeader(pos, category)) },
            onClickSection = { pos, section -> onAction.invoke(MenuAction.ClickSection(pos, section)) },
            onLongClickSection = { pos, section -> onAction.invoke(MenuAction.LongClickSection(pos, section)) },
            modifier = modifier
        )
    }
}
