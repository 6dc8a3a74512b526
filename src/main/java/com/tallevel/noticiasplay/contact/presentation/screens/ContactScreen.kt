package com.tallevel.noticiasplay.contact.presentation.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.contact.presentation.ContactAction
import com.tallevel.noticiasplay.contact.presentation.ContactState
import com.tallevel.noticiasplay.contact.presentation.components.ContactButton
import com.tallevel.noticiasplay.contact.presentation.components.PhoneCallPopup
import com.tallevel.noticiasplay.contact.presentation.components.PhoneNumber
import com.tallevel.noticiasplay.contact.presentation.components.PrivacyNotice
import com.tallevel.noticiasplay.contact.presentation.components.SubscriberServicesButton
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar
import java.util.Calendar

/**
 * The only state this composable remembers is the scroll position; the caller's modifier is
 * applied to the inner Column, not to the Scaffold.
 */
@Composable
fun ContactScreen(
    state: ContactState,
    onAction: (ContactAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Resolved once and used as the Scaffold container colour, so the whole screen background
    // behind the column is this colour.
    val darkgray = colorResource(id = R.color.darkgray)

    Scaffold(topBar = {
        CoreTopBar(
            title = stringResource(R.string.contact_us),
            onNavigateBack = { onAction(ContactAction.NavigateBack) })
    }, containerColor = darkgray) { innerPadding ->

        Column(
            modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Subscribers see their account name and everyone else sees the connect label, yet
            // both cases send the same ClickSubscriberServices action.
            val service = if (state.isSubscriber) {
                state.accountName
            } else {
                stringResource(R.string.conectar)
            }
            SubscriberServicesButton(
                service,
                R.color.white
            ) { onAction(ContactAction.ClickSubscriberServices) }

            // Shown only while connected with Google; its label is a fixed literal rather than a
            // string resource.
            if (state.isConnectedWithGoogle) {
                SubscriberServicesButton(
                    "Desconectar Google",
                    R.color.disconnect_google
                ) { onAction(ContactAction.ClickDisconnectGoogle) }
            }
            val marketingStr = stringResource(R.string.contact_to_announce)
            Text(
                text = marketingStr,
                modifier = Modifier.padding(8.dp),
                color = colorResource(id = R.color.white),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge
            )

            // A tap only sends ClickAdvertPhoneNumber; the confirmation popup appears once the
            // caller sets showAdvertDialog in the state.
            PhoneNumber(phoneNumber = state.advertPhoneNumber) {
                onAction(ContactAction.ClickAdvertPhoneNumber)
            }

            val customerServiceStr = stringResource(R.string.contact_help_center)
            Text(
                text = customerServiceStr,
                modifier = Modifier.padding(8.dp),
                color = colorResource(id = R.color.white),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge
            )
            PhoneNumber(phoneNumber = state.helpPhoneNumber) {
                onAction(ContactAction.ClickHelpPhoneNumber)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Each of the three buttons maps to exactly one action and carries no data, so the
            // handler decides what to open.
            ContactButton(text = stringResource(R.string.contact_btn_send_comments)) {
                onAction(
                    ContactAction.ClickSendComments
                )
            }
            ContactButton(text = stringResource(R.string.contact_btn_letters_to_el_norte)) {
                onAction(
                    ContactAction.ClickSendLetter
                )
            }
            ContactButton(text = stringResource(R.string.contact_btn_recommend)) {
                onAction(
                    ContactAction.ClickRecommendApp
                )
            }

            // The pushed style is never popped, so it spans everything appended afterwards, which
            // here is the whole textPlaza value.
            val annotatedAppVersion = buildAnnotatedString {
                pushStyle(
                    SpanStyle(
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                )
                append(state.textPlaza)
            }

            // The character offset passed to onClick is ignored, so a tap anywhere on the text
            // sends ClickAppVersion.
            ClickableText(
                text = annotatedAppVersion,
                modifier = Modifier.padding(vertical = 4.dp),
                onClick = { onAction(ContactAction.ClickAppVersion) },
                style = MaterialTheme.typography.bodyMedium
            )

            val product = stringResource(R.string.contact_producto)
            Text(
                text = product,
                modifier = Modifier.padding(vertical = 4.dp),
                color = colorResource(id = R.color.white),
                fontWeight = FontWeight.Light,
                style = MaterialTheme.typography.labelMedium
            )

            val annotatedCopyRight = buildAnnotatedString {
                pushStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Light))
                // The year comes from the device calendar in its default time zone and is read
                // again on every recomposition.
                append(stringResource(R.string.copyright) + " " + Calendar.getInstance()
                    .get(Calendar.YEAR))
            }

            ClickableText(
                text = annotatedCopyRight,
                modifier = Modifier.padding(vertical = 4.dp),
                onClick = { onAction(ContactAction.ClickCopyright) },
                style = MaterialTheme.typography.labelMedium
            )

            PrivacyNotice { onAction(ContactAction.ClickPrivacyNotice) }
        }
    }

    // Both flags share one popup. If both are true, the advert branch wins because
    // onPhoneCallClick checks showAdvertDialog first; for example, showAdvertDialog=true and
    // showHelpDialog=true sends ConfirmAdvertPhoneCall.
    if (state.showAdvertDialog || state.showHelpDialog) {
        // Placed after the Scaffold rather than inside the column, so scrolling does not affect
        // it. Cancelling only sends DismissDialog, and the popup stays until the caller clears
        // both flags.
        PhoneCallPopup(
            onPhoneCallClick = {
                if (state.showAdvertDialog) {
                    onAction(ContactAction.ConfirmAdvertPhoneCall)
                } else {
                    onAction(ContactAction.ConfirmHelpPhoneCall)
                }

            },
            onCancelClick = {
                onAction(ContactAction.DismissDialog)
            })
    }
}

@Preview(showBackground = true)
@Composable
fun ContactScreenPreview() {
    // Fields not passed here take whatever defaults ContactState declares.
    val state = ContactState(
        isSubscriber = true,
        showAdvertDialog = false,
        advertPhoneNumber = "(55)5550-0100",
        helpPhoneNumber = "(55)5550-0101",
        textPlaza = "El Norte 4.0",
        accountName = "Servicios de suscriptor"
    )

    // The empty lambda swallows every action, so taps in the preview change nothing.
    ContactScreen(state, {})
}
