/*
 * Draws a screen for setting up a custom alert: a keyword, a set of sections, a weekday or weekend
 * schedule with a time range, and a duration, plus Cancel and Apply buttons. The screen keeps no
 * state of its own. It reads everything from a CustomAlertState and reports every tap or edit as a
 * CustomAlertAction through onAction, so the owner of the state decides what changes. After the
 * Scaffold, the code picks at most one dialog to show from state.dialogState. The sections dialog
 * edits temporarySections, while the main screen keeps showing sections.
 */
package com.tallevel.noticiasplay.alerts.presentation.custom_alert.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsIconOption
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsSectionsDialog
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsSubtitle
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsTextField
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsTimeOption
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsTimePickerDialog
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsToggleOption
import com.tallevel.noticiasplay.alerts.presentation.components.CustomAlertDurationDialog
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertAction
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertDialogState
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertState
import com.tallevel.noticiasplay.alerts.presentation.util.toDisplayableTime
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar

/**
 * The caller's modifier goes on the inner scrolling Column, not on the Scaffold, so it shapes the
 * form content and not the top bar or the background.
 */
@Composable
fun CustomAlertScreen(
    state: CustomAlertState,
    onAction: (CustomAlertAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // If every section is toggled, or none is, the label reads as all sections; otherwise it lists
    // the toggled names. For example, with sections A, B and C where only A and C are toggled, the
    // label is "A, C". An empty list also gets the all-sections label, because all returns true on
    // an empty list.
    val sectionsLabel =
        if (state.sections.all { it.toggled } || state.sections.none { it.toggled })
            stringResource(R.string.all_sections)
        else state.sections.filter(SectionAlert::toggled).joinToString(", ") { it.name }

    // The Scaffold's innerPadding is applied first, so the content starts below the top bar. The
    // fixed 12dp padding comes before verticalScroll, so that margin stays outside the scrolling
    // content.
    Scaffold(
        topBar = {
            CoreTopBar(
                title = state.title,
                onNavigateBack = { onAction(CustomAlertAction.NavigateBack) }
            )
        },
        containerColor = colorResource(R.color.darkgray)
    ) { innerPadding ->
        Column(
            modifier = modifier
                .padding(innerPadding)
                .fillMaxWidth()
                .padding(12.dp)
                .verticalScroll(rememberScrollState())
        ) {
            AlertsSubtitle(
                text = stringResource(R.string.write_a_word_or_topic)
            )

            Spacer(modifier = Modifier.height(4.dp))

            // A null customWord shows as an empty field. Each keystroke is only sent as an action,
            // so the field shows the new text only once the state comes back updated.
            AlertsTextField(
                value = state.customWord.orEmpty(),
                onValueChange = { onAction(CustomAlertAction.ChangeAlertWord(input = it)) }
            )

            Spacer(modifier = Modifier.height(12.dp))

            AlertsSubtitle(
                text = stringResource(R.string.section)
            )

            Spacer(modifier = Modifier.height(4.dp))

            // The label here is the sectionsLabel worked out above. Tapping it asks the state
            // owner to open the sections dialog rather than opening it here.
            AlertsIconOption(
                option = sectionsLabel,
                iconId = R.drawable.ic_edit_pencil,
                onClick = { onAction(CustomAlertAction.OpenSectionsDialog) }
            )

            Spacer(modifier = Modifier.height(12.dp))

            AlertsSubtitle(
                text = stringResource(R.string.schedules)
            )
            Spacer(modifier = Modifier.height(4.dp))

            // clip comes before background, so the card colour is painted inside the rounded
            // corners. In the other order the background would be drawn with square corners.
            Box(
                modifier = Modifier
                    .clip(shape = RoundedCornerShape(8.dp))
                    .background(color = colorResource(R.color.bkg_card_dark))
            ) {
                Column(
                    modifier = Modifier.padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    AlertsToggleOption(
                        option = stringResource(R.string.monday_to_friday),
                        toggled = state.weekdays,
                        onToggled = { onAction(CustomAlertAction.ToggleWeekdays(toggled = it)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    AlertsToggleOption(
                        option = stringResource(R.string.saturady_and_sunday),
                        toggled = state.weekends,
                        onToggled = { onAction(CustomAlertAction.ToggleWeekends(toggled = it)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Both time rows format the stored times with toDisplayableTime. A tap only
                    // sends an action, and the picker shows up once dialogState changes.
                    AlertsTimeOption(
                        option = stringResource(R.string.from),
                        time = state.fromTime.toDisplayableTime(),
                        onClick = { onAction(CustomAlertAction.OpenFromTimePickerDialog) }
                    )
                    AlertsTimeOption(
                        option = stringResource(R.string.until),
                        time = state.untilTime.toDisplayableTime(),
                        onClick = { onAction(CustomAlertAction.OpenUntilTimePickerDialog) }
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            AlertsSubtitle(
                text = stringResource(R.string.duration)
            )

            Spacer(modifier = Modifier.height(4.dp))

            // The duration label indexes durationOptions directly with durationIndex. That
            // index must be a valid position in the list, or the lookup throws while the screen is
            // composed.
            AlertsIconOption(
                option = state.durationOptions[state.durationIndex],
                iconId = R.drawable.ic_edit_pencil,
                onClick = { onAction(CustomAlertAction.OpenDurationDialog) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The buttons are pushed to the end of the row, with Cancel first and Apply last. Each
            // only sends its action, so neither one saves or closes anything here.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Button(
                    onClick = { onAction(CustomAlertAction.Cancel) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.buttons),
                        contentColor = colorResource(R.color.txt_primary_light)
                    )
                ) {
                    Text(text = stringResource(R.string.cancel))
                }
                Spacer(modifier = Modifier.width(12.dp))
                Button(
                    onClick = { onAction(CustomAlertAction.Apply) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.colorPrimary),
                        contentColor = colorResource(R.color.txt_primary_light)
                    )
                ) {
                    Text(text = stringResource(R.string.apply))
                }
            }

        }
    }

    // Dialogs are composed after the Scaffold and not inside it, so they appear over the form. The
    // when covers every CustomAlertDialogState, and IDLE draws nothing.
    when (state.dialogState) {
        CustomAlertDialogState.IDLE -> Unit
        // The dialog shows and edits temporarySections. Chip clicks, dismiss and apply are
        // separate actions, so the section label above, which reads sections, changes only when
        // the state owner updates sections.
        CustomAlertDialogState.SECTIONS -> AlertsSectionsDialog(
            sections = state.temporarySections,
            onChipClick = { onAction(CustomAlertAction.ClickSectionChip(it)) },
            onDismiss = { onAction(CustomAlertAction.DismissSectionsDialog) },
            onApply = { onAction(CustomAlertAction.ConfirmSections) }
        )

        // One time-picker composable serves both the from time and the until time. onConfirm
        // checks the captured state.dialogState again to send either ConfirmFromTime or
        // ConfirmUntilTime. That state is the same one that chose this branch, so the check always
        // matches the picker that is open.
        CustomAlertDialogState.FROM_TIME_PICKER,
        CustomAlertDialogState.UNTIL_TIME_PICKER -> AlertsTimePickerDialog(
            onDismiss = { onAction(CustomAlertAction.DismissTimePicker) },
            onConfirm = { hour, minute ->
                if (state.dialogState == CustomAlertDialogState.FROM_TIME_PICKER)
                    onAction(CustomAlertAction.ConfirmFromTime(hour = hour, minute = minute))
                else onAction(CustomAlertAction.ConfirmUntilTime(hour = hour, minute = minute))
            }
        )

        // The dialog gets the whole options list and reports the picked item through
        // SelectDuration. Closing it is handled through DismissDurationDialog.
        CustomAlertDialogState.DURATION -> CustomAlertDurationDialog(
            options = state.durationOptions,
            onOptionClick = { onAction(CustomAlertAction.SelectDuration(it)) },
            onDismiss = { onAction(CustomAlertAction.DismissDurationDialog) }
        )
    }
}

/**
 * The preview uses a default CustomAlertState and an onAction that does nothing, so taps in it
 * have no effect. It also relies on the default durationIndex being valid for the default
 * durationOptions.
 */
@Preview(showBackground = true)
@Composable
private fun CustomAlertScreenPreview() {
    val state = CustomAlertState()
    CustomAlertScreen(
        state = state,
        onAction = {}
    )
}
