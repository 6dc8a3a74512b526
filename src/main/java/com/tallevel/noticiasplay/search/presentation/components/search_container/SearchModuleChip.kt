/*
 * Renders a pill-shaped filter chip whose selected and unselected looks swap roles around a
 * caller-supplied theme color. When unselected, the chip draws a 1dp themeColor border around a
 * fixed container color. When selected, themeColor fills the container, the border becomes
 * transparent with zero width, and the label takes the unselected container color. The chip keeps
 * no selection state of its own, so the caller must flip selected in onClick.
 */
package com.tallevel.noticiasplay.search.presentation.components.search_container

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

@Composable
fun SearchModuleChip(
    label: String,
    selected: Boolean,
    themeColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Setting the size to Unspecified turns off the minimum interactive size, so chips are not
    // padded out to the default touch target and can sit closer together.
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentSize provides Dp.Unspecified
    ) {
        // RoundedCornerShape(50) means 50 percent of the chip's size, which fully rounds the ends
        // into a pill. The label is uppercased and limited to one line, and long text is cut off
        // with an ellipsis.
        FilterChip(
            selected = selected,
            modifier = modifier,
            shape = RoundedCornerShape(50),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = colorResource(id = R.color.txt_primary_dark),
                labelColor = colorResource(id = R.color.txt_primary_light),
                selectedContainerColor = themeColor,
                selectedLabelColor = colorResource(id = R.color.txt_primary_dark),
            ),
            border = FilterChipDefaults.filterChipBorder(
                enabled = true, selected = selected,
                borderColor = themeColor, selectedBorderColor = colorResource(id = R.color.transparent),
                borderWidth = 1.dp, selectedBorderWidth = 0.dp,
            ),
            onClick = onClick,
            label = {
                Text(
                    text = label.uppercase(),
                    modifier = Modifier.padding(vertical = 6.dp),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        )
    }
}

/**
 * The preview renders in both light and dark themes to check the color resources in each mode.
 */
@PreviewLightDark
@Composable
private fun SearchModuleChipPreview() {
    val label = stringResource(R.string.busqueda_tab_fotos_sociales)
    val themeColor = colorResource(id = R.color.colorPrimary)
    // Passing selected = false shows only the bordered, unselected style, and the empty onClick
    // means the chip never changes in the preview.
    SearchModuleChip(
        label = label,
        themeColor = themeColor,
        selected = false,
        onClick = {}
    )
}
