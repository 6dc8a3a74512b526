/*
 * Renders a card of ad preferences drawn entirely from an AdsConfigurationState snapshot and three
 * callbacks. It holds no state of its own, so a switch only changes position after the caller
 * updates the state and this recomposes. A column stacks a top divider, an optional all-ads switch
 * row, a startup-ad switch row, a second divider and a clickable link box. The two switches are
 * linked: turning on disableAllAds greys out the startup-ad switch.
 */
package com.tallevel.noticiasplay.publicidad.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreSwitch
import com.tallevel.noticiasplay.publicidad.presentation.AdsConfigurationState

/**
 * Callers own every flag; the modifier goes to the outer Card only, and a null linkText means the
 * built-in string resource is shown.
 */
@Composable
fun AdsConfigurationBox(
    state: AdsConfigurationState,
    onToggleDisableAllAds: () -> Unit,
    onToggleDisableStartupAdd: () -> Unit,
    onClickCheckSubscriptionTypes: () -> Unit,
    modifier: Modifier = Modifier,
    linkText: String? = null
){
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(R.color.bkg_card_dark),
            contentColor = colorResource(R.color.txt_secondary_light)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 64 dp end padding makes this top divider shorter than the full-width one below
            // the switches.
            HorizontalDivider(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .padding(end = 64.dp)
                    .padding(bottom = 4.dp),
                thickness = 2.dp,
                color = colorResource(R.color.divider_light)
            )
            // Hiding this row does not release the startup switch, which still reads disableAllAds
            // and stays disabled while that flag is true.
            if (state.showFirstSwitch) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(id = R.string.all_ads),
                        fontSize = 16.sp,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The weighted spacer takes the leftover width so the switch sits at the far
                    // end of the row.
                    Spacer(Modifier.weight(1f))
                    // The new checked value is dropped; the callback only signals a toggle, so the
                    // handler must invert state.disableAllAds itself.
                    CoreSwitch(
                        checked = state.disableAllAds,
                        onCheckedChange = { onToggleDisableAllAds() },
                    )
                }
            }

            Spacer(modifier = Modifier.height(2.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.startup_ad),
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.labelLarge
                )
                Spacer(Modifier.weight(1f))
                // Same pattern as above: the handler flips disableStartupAd, since the Boolean
                // from the switch is ignored.
                CoreSwitch(
                    checked = state.disableStartupAd,
                    onCheckedChange = { onToggleDisableStartupAdd() },
                    enabled = !state.disableAllAds
                )
            }
            HorizontalDivider(
                thickness = 2.dp,
                color = colorResource(R.color.divider_light)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The clip comes before background and clickable, so the fill and the ripple both stay
            // inside the 8 dp rounded corners.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxWidth()
                    .background(color = colorResource(R.color.cardview_dark_background))
                    .clickable(
                        interactionSource = null,
                        indication = ripple(color = colorResource(R.color.colorPrimary), bounded = true),
                        onClick = onClickCheckSubscriptionTypes
                    ),
                contentAlignment = Alignment.Center
            ){
                Text(
                    text = linkText ?: stringResource(id = R.string.consult_subscription_types),
                    modifier = Modifier.padding(8.dp),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * The preview leaves disableStartupAd and linkText at their defaults, so it shows both switch
 * rows, the startup switch enabled and the resource link text.
 */
@Preview(showBackground = false)
@Composable
private fun AdsConfigurationBoxPreview(){
    val state = AdsConfigurationState(
        disableAllAds = false,
        showFirstSwitch = true
    )
    AdsConfigurationBox(
        state = state,
        onToggleDisableAllAds = {},
        onToggleDisableStartupAdd = {},
        onClickCheckSubscriptionTypes = {},
        modifier = Modifier.padding(12.dp)
    )
}
