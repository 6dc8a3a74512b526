/*
 * Draws an info icon button with a rich tooltip whose visibility is driven entirely by the
 * caller's TooltipState. The tooltip is anchored to an empty TooltipBox at the top-start corner of
 * a shared Box, and the icon button is drawn in the same Box. Clicking the icon only calls
 * onClick, so the caller must show or dismiss the tooltip through popupState.
 */
package com.tallevel.noticiasplay.search.presentation.components.search_container

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ExperimentalMaterial3Api
import com.tallevel.noticiasplay.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InfoButton(
    popupState: TooltipState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The provider is remembered so it survives recomposition; it positions the rich tooltip
    // relative to the anchor's bounds.
    val positionProvider = TooltipDefaults.rememberRichTooltipPositionProvider()

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Content is empty, so the anchor has no size of its own and sits at the Box's top-start
        // corner. The tooltip appears only when popupState is shown from outside.
        TooltipBox(
            positionProvider = positionProvider,
            tooltip = {
                RichTooltip() {
                    Text(
                        text = stringResource(R.string.busqueda_tooltip_info),
                        modifier = Modifier.padding(horizontal = 8.dp),
                        color = colorResource(R.color.txt_primary_light),
                    )
                }
            },
            state = popupState,
            content = {}
        )
        // Setting the size to Unspecified turns off the minimum interactive size, so no extra
        // touch-target padding is added around the icon button.
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides Dp.Unspecified
        ) {
            IconButton(
                onClick = onClick
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_info_gray),
                    tint = colorResource(id = R.color.txt_primary_light),
                    contentDescription = stringResource(R.string.contentdescription_info),
                )
            }
        }
    }
}
