/*
 * The alerts configuration screen: the master switch, the schedule and time window, the sections
 * that send alerts, the reader's custom alerts and the system notification settings. It keeps no
 * state: it draws an AlertsState and reports every tap as an AlertsAction.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsAction
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsState
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsSubtitle
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsTimeOption
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsTimePickerDialog
import com.tallevel.noticiasplay.alerts.presentation.components.AlertsToggleOption
import com.tallevel.noticiasplay.alerts.presentation.util.toDisplayableTime
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar

/**
 * Apart from the remembered scroll position, every value shown comes from state, and every tap
 * becomes an AlertsAction passed to onAction, so a change shows only after the state holder emits
 * a new AlertsState.
 */
@Composable
fun AlertsScreen(
    title: String,
    state: AlertsState,
    onAction: (AlertsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // This one modifier is reused by several cards. The order of its calls matters: clip comes
    // before background so the colour gets rounded corners, and padding comes after background so
    // the spacing falls inside the coloured area.
    val card = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        .background(colorResource(R.color.bkg_card_dark))
        .padding(8.dp)
    // The top bar's back arrow goes out as a NavigateBack action like every other tap; the screen
    // does not close itself.
    Scaffold(
        topBar = { CoreTopBar(title = title, onNavigateBack = { onAction(AlertsAction.NavigateBack) }) },
        containerColor = colorResource(R.color.darkgray)
    ) { innerPadding ->
        Column(
            modifier = modifier
                .padding(innerPadding)
                .fillMaxWidth()
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The switch reports its new value, and the drawn position follows
            // state.alertsToggled, not the tap itself.
            AlertsToggleOption(
                option = stringResource(R.string.receive_alerts),
                toggled = state.alertsToggled,
                onToggled = { onAction(AlertsAction.ToggleAlerts(it)) },
                modifier = card
            )
            AlertsSubtitle(stringResource(R.string.schedules))
            // The four schedule rows share one card, so each inner row takes only fillMaxWidth
            // instead of the card modifier; otherwise there would be cards nested inside a card,
            // with doubled padding.
            Column(modifier = card) {
                AlertsToggleOption(
                    option = stringResource(R.string.monday_to_friday),
                    toggled = state.weekdaysToggled,
                    onToggled = { onAction(AlertsAction.ToggleWeekdays(it)) },
                    modifier = Modifier.fillMaxWidth()
                )
                AlertsToggleOption(
                    option = stringResource(R.string.saturady_and_sunday),
                    toggled = state.weekendsToggled,
                    onToggled = { onAction(AlertsAction.ToggleWeekends(it)) },
                    modifier = Modifier.fillMaxWidth()
                )
                // The times are formatted by toDisplayableTime. A tap does not open the picker
                // directly; it asks the state holder to set the flag that shows the picker.
                AlertsTimeOption(
                    option = stringResource(R.string.from),
                    time = state.fromTime.toDisplayableTime(),
                    onClick = { onAction(AlertsAction.OpenFromTimePickerDialog) }
                )
                AlertsTimeOption(
                    option = stringResource(R.string.until),
                    time = state.untilTime.toDisplayableTime(),
                    onClick = { onAction(AlertsAction.OpenUntilTimePickerDialog) }
                )
            }
            // When there are no sections, both the heading and the card are left out, instead of
            // an empty card being drawn.
            if (state.sections.isNotEmpty()) {
                AlertsSubtitle(stringResource(R.string.section))
                Column(modifier = card) {
                    // Each row reports its own SectionAlert together with the new value, so the
                    // handler knows which section changed.
                    state.sections.forEach { section ->
                        AlertsToggleOption(
                            option = section.name,
                            toggled = section.toggled,
                            onToggled = { onAction(AlertsAction.ToggleSection(section, it)) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
            // Unlike the sections block, this heading is always drawn, even when the reader has no
            // custom alerts.
            AlertsSubtitle(stringResource(R.string.custom_alerts))
            // Each custom alert gets its own card. The weighted text takes all the free width,
            // which pushes the edit and delete buttons to the end of the row.
            state.customAlerts.forEach { alert ->
                Row(modifier = card, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = alert.word,
                        modifier = Modifier.weight(1f),
                        color = colorResource(R.color.txt_primary_light)
                    )
                    // Edit and delete both send the whole alert. The screen does not ask for
                    // confirmation before a delete.
                    IconButton(onClick = { onAction(AlertsAction.EditCustomAlert(alert)) }) {
                        Icon(Icons.Default.Edit, contentDescription = null, tint = colorResource(R.color.txt_secondary_light))
                    }
                    IconButton(onClick = { onAction(AlertsAction.DeleteCustomAlert(alert)) }) {
                        Icon(Icons.Default.Delete, contentDescription = null, tint = colorResource(R.color.txt_secondary_light))
                    }
                }
            }
            // The button colours come from app resources, not from the Material theme.
            Button(
                onClick = { onAction(AlertsAction.ClickNewAlert) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.colorPrimary),
                    contentColor = colorResource(R.color.txt_primary_light)
                )
            ) {
                Text(stringResource(R.string.new_alert))
            }
            // An AlertsTimeOption with an empty time string is reused here as a plain tappable
            // row.
            AlertsTimeOption(
                option = stringResource(R.string.system_notification_settings),
                time = "",
                onClick = { onAction(AlertsAction.ClickSystemConfiguration) }
            )
            // The spacer leaves room at the bottom of the scroll, so the last row is not flush
            // against the edge of the screen.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    // A picker closes once the state holder clears its flag; the time it reports is checked there.
    if (state.showFromTimePickerDialog || state.showUntilTimePickerDialog) {
        // Only one picker dialog is drawn, and the flag decides which time a confirm sets; if both
        // flags were true, the start time would win. For example, with the start picker open,
        // choosing 7:30 sends ConfirmFromTime(7, 30) and then DismissTimePickerDialog, in that
        // order.
        AlertsTimePickerDialog(
            onDismiss = { onAction(AlertsAction.DismissTimePickerDialog) },
            onConfirm = { hour, minute ->
                if (state.showFromTimePickerDialog) onAction(AlertsAction.ConfirmFromTime(hour, minute))
                else onAction(AlertsAction.ConfirmUntilTime(hour, minute))
                onAction(AlertsAction.DismissTimePickerDialog)
            }
        )
    }
}
