/*
 * A modal dialog lets the user preview a text size on sample copy and then confirm or drop it. The
 * working size is held in remembered state seeded from initialFontSize. The slider writes into
 * that state, and the sample text and value label read it on every recomposition. Only the apply
 * button hands the value out through onApply. Cancel, back press and a tap outside all go to
 * onCancel, so the caller decides when the dialog closes and whether the size is saved.
 * isPrintedDetail swaps the whole palette between a normal and an opposite set of colors.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.util.roundToNearestHalf

/**
 * The composable never hides itself: it stays on screen until the caller stops composing it,
 * usually from inside onApply or onCancel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FontSizeDialog(
    isPrintedDetail: Boolean = false,
    initialFontSize: Float,
    onApply: (Float) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so initialFontSize is read only on first composition; a new argument
    // while the dialog stays composed does not move the slider.
    val fontSize = remember { mutableFloatStateOf(initialFontSize) }
    val colorAccent = colorResource(R.color.colorAccent)
    // The unfilled part of the track takes the card's own background so it stands out against the
    // trackColor strip the slider sits on.
    val backgroundSlider = if (isPrintedDetail) colorResource(R.color.detail_bkg_oposite) else colorResource(R.color.detail_bkg)
    val trackColor = colorResource(R.color.slider_background)
    // Built once here and passed to the slider, its thumb and its track so all three agree on
    // colors.
    val sliderColors = SliderDefaults.colors(
        thumbColor = colorAccent,
        activeTrackColor = colorAccent,
        activeTickColor = colorAccent,
        inactiveTrackColor = backgroundSlider,
        inactiveTickColor = trackColor,
    )

    Dialog(
        onDismissRequest = { onCancel() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = true,
        )
    ) {
        val view = LocalView.current
        // Inside a Compose Dialog the content view's parent exposes the dialog window; this cast
        // throws if the content is ever hosted outside such a Dialog.
        val dialogWindow = (view.parent as DialogWindowProvider).window
        // Runs on each recomposition of the dialog content, which is harmless because it only
        // reapplies the same value; on a 0 to 1 scale, 0.6 darkens the screen behind the dialog
        // well past the default.
        dialogWindow.setDimAmount(0.6f)

        // Container for dialog
        Card(
            modifier = modifier
                .fillMaxWidth()
                .height(280.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isPrintedDetail) {
                    // Card background follows the same palette switch as the slider's inactive
                    // track, so the two always match.
                    colorResource(R.color.detail_bkg_oposite)
                } else {
                    colorResource(R.color.detail_bkg)
                },
                contentColor =  if (isPrintedDetail) {
                    // Default text color for card content; the title and buttons below set their
                    // own colors and ignore it.
                    colorResource(R.color.detail_txt_primary_oposite)
                } else {
                    colorResource(R.color.detail_txt_primary)
                }
            )
        ) {
            // Container for Content
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.change_font_size),
                    color = colorAccent,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(4.dp))
                HorizontalDivider(
                    thickness = 1.5.dp,
                    color = colorAccent,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A fixed 92 dp height with at most four lines means large sizes end in an
                // ellipsis instead of pushing the slider and buttons out of the 280 dp card.
                Text(
                    stringResource(R.string.html_default_text),
                    modifier = Modifier.height(92.dp),
                    fontSize = fontSize.floatValue.sp,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The slider below runs from 10 to 25 with 32 steps, which gives 34 stops spaced
                // 15/33 ≈ 0.45 apart, e.g. 10, 10.45, 10.91. Each value it reports passes through
                // roundToNearestHalf before it is stored, and the thumb then redraws at the stored
                // value.
                Spacer(modifier = Modifier.height(8.dp))
                // Slider Container
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(trackColor),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Prints the raw Float with the text " dp" after it, so 16f shows as "16.0
                    // dp".
                    Text(
                        "${fontSize.floatValue} dp",
                        modifier = Modifier.padding(start = 8.dp),
                        color = colorAccent,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // Slider Component
                    Slider(
                        value = fontSize.floatValue,
                        onValueChange = { fontSize.floatValue = roundToNearestHalf(it) },
                        modifier = Modifier.padding(horizontal = 4.dp),
                        colors = sliderColors,
                        steps = 32,
                        thumb = {
                            SliderDefaults.Thumb(
                                interactionSource = remember { MutableInteractionSource() },
                                colors = sliderColors,
                                thumbSize = DpSize(6.dp, 28.dp)
                            )
                        },
                        track = { sliderState ->
                            SliderDefaults.Track(
                                modifier = Modifier.height(10.dp),
                                sliderState = sliderState,
                                drawStopIndicator = null,
                                colors = sliderColors,
                                thumbTrackGapSize = 0.dp,
                                trackInsideCornerSize = 0.dp
                            )
                        },
                        valueRange = 10f..25f
                    )
                }

                // Spacer with weight ensures the buttons are always aligned bottom
                Spacer(modifier = Modifier.weight(1f))
                // Buttons Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Same path as back press and a tap outside: the edited size is thrown away
                    // and onCancel fires.
                    TextButton(
                        onClick = { onCancel() }
                    ) {
                        // Picks the secondary text color of the active palette.
                        Text(
                            stringResource(R.string.btn_cancelar),
                            color = if (isPrintedDetail) {
                                colorResource(R.color.detail_txt_secondary_oposite)
                            } else {
                                colorResource(R.color.detail_txt_secondary)
                            },
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // Sends the value as last stored by the slider, or initialFontSize if the
                    // slider was never touched; this button does not close the dialog itself.
                    TextButton(
                        onClick = { onApply(fontSize.floatValue) }
                    ) {
                        Text(
                            stringResource(R.string.aplicar),
                            color = colorResource(R.color.secondaryColor),
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview in the normal palette, starting from 16, a value inside the slider's 10 to 25 range.
 */
@Preview
@Composable
private fun FontSizeDialogPreview() {
    FontSizeDialog(
        isPrintedDetail = false,
        initialFontSize = 16f,
        onApply = {},
        onCancel = {},
    )
}
