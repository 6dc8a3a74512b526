/*
 * Popup over MainActivity with the open surveys. An unanswered survey shows its question and one
 * button per option; an answered one shows the results, one SurveyBar per option with its share of
 * the votes, and the total. The close button and a tap outside the card close it.
 */
package com.tallevel.noticiasplay.surveys.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.surveys.domain.model.Sondeo
import com.tallevel.noticiasplay.surveys.presentation.components.SurveyBar
import com.tallevel.noticiasplay.surveys.presentation.util.toPercentage

/**
 * Draws everything from state and reports every tap through onAction, so it holds no survey state
 * of its own. It does not read state.isShown, so whether the popup is composed at all is up to the
 * caller.
 */
@Composable
fun SurveysPopup(
    state: SurveysState,
    onAction: (SurveysAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The full-screen Box dims what lies behind with 50% black and turns a tap anywhere on it into
    // Close. indication = null keeps a ripple from flashing across the whole screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onAction(SurveysAction.Close) },
        contentAlignment = Alignment.Center
    ) {
        // heightIn comes before padding, so the 560.dp cap includes the 24.dp margin on each side
        // and the visible card is at most 512.dp tall. Longer content scrolls inside the
        // LazyColumn. The empty clickable sits after padding, so it only swallows taps on the
        // visible card; taps in the 24.dp margin still reach the Box and close the popup.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp)
                .padding(24.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { }
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // weight(1f) gives the title all the width the close button leaves, which keeps
                // the button at the right edge however long the title is.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.surveys_title),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { onAction(SurveysAction.Close) }) {
                        Text(text = stringResource(R.string.surveys_close))
                    }
                }
                when {
                    // The branches are checked top-down and the first three only apply while there
                    // is no survey to show. During a reload, or after a failed reload, an existing
                    // list stays on screen without a spinner or an error.
                    state.isLoading && state.sondeos.isEmpty() -> Box(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator() }

                    // Shows a fixed message from resources, not the text of state.error.
                    state.error != null && state.sondeos.isEmpty() -> Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text(text = stringResource(R.string.surveys_error))
                        Button(onClick = { onAction(SurveysAction.Retry) }) {
                            Text(text = stringResource(R.string.surveys_retry))
                        }
                    }

                    // Reached only when the list is empty and there is neither a load running nor
                    // an error, for example after a load that returned no surveys.
                    state.sondeos.isEmpty() -> Text(
                        text = stringResource(R.string.surveys_empty),
                        modifier = Modifier.padding(16.dp)
                    )

                    else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Keying by survey id ties each row to its survey, so the row follows it
                        // when an answer replaces that survey in the list or a reload reorders the
                        // list.
                        items(state.sondeos, key = { it.id }) { sondeo ->
                            SondeoItem(sondeo = sondeo, onAction = onAction)
                            // Every item ends with a divider, including the last one.
                            HorizontalDivider(modifier = Modifier.padding(top = 16.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * One survey. A null respuesta means it is not answered yet, and the reader gets one button per
 * option. Any other value is the id of the chosen option, and the reader sees the results.
 */
@Composable
private fun SondeoItem(sondeo: Sondeo, onAction: (SurveysAction) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = sondeo.pregunta,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        if (sondeo.respuesta == null) {
            sondeo.opciones.forEach { opcion ->
                OutlinedButton(
                    onClick = { onAction(SurveysAction.Answer(sondeo, opcion)) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = opcion.texto)
                }
            }
        } else {
            // Built on each composition from the current colour scheme, so the bars follow the
            // active theme.
            val style = BarStyle(
                labelColor = MaterialTheme.colorScheme.onSurface,
                barColorTop = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
                barColorBottom = MaterialTheme.colorScheme.primary,
                labelFontSize = 16.sp,
                percentageFontSize = 16.sp,
                verticalPadding = 8.dp,
                percentageLeftSpacing = 8.dp,
                percentageColor = MaterialTheme.colorScheme.onPrimary
            )
            // percentage is a fraction from 0 to 1, not a number out of 100. For example, 3 votes
            // out of 12 gives 0.25. With a total of 0 every option gets 0f rather than dividing by
            // zero.
            val total = sondeo.totalVotos
            sondeo.opciones.forEach { opcion ->
                val percentage = if (total > 0) opcion.votos.toFloat() / total else 0f
                // The reader's own choice is marked by matching the option id against respuesta,
                // and surveys_your_answer wraps its text.
                val label = if (opcion.id == sondeo.respuesta) {
                    stringResource(R.string.surveys_your_answer, opcion.texto)
                } else {
                    opcion.texto
                }
                // The bar is merged into a single contentDescription that joins the label with the
                // formatted percentage, so a screen reader announces both together.
                SurveyBar(
                    label = label,
                    percentage = percentage,
                    style = style,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .semantics { contentDescription = "$label ${percentage.toPercentage()}" }
                )
            }
            Text(
                text = stringResource(R.string.surveys_total_votes, total),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
