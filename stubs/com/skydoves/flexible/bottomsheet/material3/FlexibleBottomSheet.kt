/*
 * Stand-in for FlexibleBottomSheet of the flexible bottom sheet library (no Maven registry here
 * serves it): a material3 ModalBottomSheet shown while the FlexibleSheetState is not hidden, as
 * tall as the state's size for its current value.
 */
package com.skydoves.flexible.bottomsheet.material3

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.skydoves.flexible.core.FlexibleSheetState
import com.skydoves.flexible.core.FlexibleSheetValue

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FlexibleBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: FlexibleSheetState,
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    windowInsets: WindowInsets = BottomSheetDefaults.windowInsets,
    content: @Composable ColumnScope.() -> Unit
) {
    if (sheetState.currentValue == FlexibleSheetValue.Hidden) return
    val size = sheetState.flexibleSheetSize
    val fraction = when (sheetState.currentValue) {
        FlexibleSheetValue.SlightlyExpanded -> size.slightlyExpanded
        FlexibleSheetValue.IntermediatelyExpanded -> size.intermediatelyExpanded
        else -> size.fullyExpanded
    }
    // The library's sheet can be dragged between its expanded heights, but this one keeps the
    // fixed fraction for the state's current value, and only a dismiss changes that value, to
    // Hidden.
    ModalBottomSheet(
        onDismissRequest = {
            sheetState.currentValue = FlexibleSheetValue.Hidden
            onDismissRequest()
        },
        modifier = modifier.fillMaxHeight(fraction),
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = containerColor,
        contentWindowInsets = { windowInsets },
        content = content
    )
}
