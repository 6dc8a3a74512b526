/*
 * Stand-in for the state classes of the flexible bottom sheet library (no Maven registry here
 * serves it). The state only records whether the sheet should be hidden, intermediately or fully
 * expanded; FlexibleBottomSheet shows or removes a material3 ModalBottomSheet from it.
 */
package com.skydoves.flexible.core

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class FlexibleSheetValue { Hidden, IntermediatelyExpanded, SlightlyExpanded, FullyExpanded }

/** Sheet heights as fractions of the screen height. */
class FlexibleSheetSize(
    val fullyExpanded: Float = 1f,
    val intermediatelyExpanded: Float = 0.5f,
    val slightlyExpanded: Float = 0.25f
)

class FlexibleSheetState(
    val skipHiddenState: Boolean,
    val skipSlightlyExpanded: Boolean,
    val skipIntermediatelyExpanded: Boolean,
    val flexibleSheetSize: FlexibleSheetSize,
    val isModal: Boolean,
    val containSystemBars: Boolean,
    val allowNestedScroll: Boolean,
    val animateSpec: AnimationSpec<Float>,
    initialValue: FlexibleSheetValue,
    val confirmValueChange: (FlexibleSheetValue) -> Boolean
) {
    var currentValue by mutableStateOf(initialValue)
        internal set

    val isVisible: Boolean get() = currentValue != FlexibleSheetValue.Hidden

    private fun moveTo(value: FlexibleSheetValue) {
        if (confirmValueChange(value)) currentValue = value
    }

    suspend fun hide() = moveTo(FlexibleSheetValue.Hidden)

    suspend fun show() = moveTo(FlexibleSheetValue.IntermediatelyExpanded)

    suspend fun fullyExpand() = moveTo(FlexibleSheetValue.FullyExpanded)
}
