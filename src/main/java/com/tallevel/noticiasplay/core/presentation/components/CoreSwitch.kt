/*
 * The switch of the settings screens, in the app's primary colour.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.tallevel.noticiasplay.R

/**
 * Only the checked track colour changes, to colorPrimary; everything else keeps SwitchDefaults.
 * The switch holds no state of its own, so the caller must update checked from onCheckedChange.
 */
@Composable
fun CoreSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = SwitchDefaults.colors(checkedTrackColor = colorResource(R.color.colorPrimary)),
        modifier = modifier
    )
}
