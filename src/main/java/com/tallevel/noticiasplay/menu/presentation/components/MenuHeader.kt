/*
 * Header row of a menu category with sections: its title and a chevron that shows whether the
 * category is expanded. A tap on the row goes to onClick, which toggles it.
 */
package com.tallevel.noticiasplay.menu.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A null title shows as an empty string, and every title is upper-cased before display. This row
 * keeps no expansion state of its own: the caller passes isExpanded in and handles onClick.
 */
@Composable
fun MenuHeader(
    title: String?,
    isExpanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the tap area and its ripple cover the whole padded row
    // across the full width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title the width left over once the icon is measured, so a long
        // title wraps and the chevron stays at the right edge.
        Text(
            text = title.orEmpty().uppercase(),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // The arrow points up while expanded and down while collapsed. With a null
        // contentDescription, accessibility services treat the icon as decorative.
        Icon(
            imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            tint = Color.White
        )
    }
}
