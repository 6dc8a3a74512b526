/*
 * "Contáctanos", opened from the right menu by class name: the reader's account, the publisher's
 * phone numbers (config keys below), mail to the newsroom, recommending the app and the legal
 * links.
 */
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.CredentialsManagerHelper
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.contact.presentation.ContactAction
import com.tallevel.noticiasplay.contact.presentation.ContactState
import com.tallevel.noticiasplay.contact.presentation.screens.ContactScreen
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.launch

class ContactActivity : AppCompatActivity() {

    /**
     * This is the single Compose state. Every change replaces it with a copy, and because
     * setContent reads state.value, each replacement recomposes ContactScreen.
     */
    private val state = mutableStateOf(ContactState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dm = Utils.getDataManager(this)
        val credentials = Cierre.getCredentials(this)
        // Built synchronously from the Cierre credentials, the subscription check and the config
        // phone numbers. textPlaza is the app name followed by the installed version name.
        state.value = ContactState(
            isSubscriber = CierreApp.existeSubscripcion(this),
            accountName = credentials.noSubscriptor,
            advertPhoneNumber = dm.getConfig(KEY_ADVERT_PHONE),
            helpPhoneNumber = dm.getConfig(KEY_HELP_PHONE),
            textPlaza = getString(R.string.app_name) + " " +
                packageManager.getPackageInfo(packageName, 0).versionName
        )
        // The Google sign-in lookup suspends, so its result is merged in later. Until then,
        // isConnectedWithGoogle keeps ContactState's default.
        lifecycleScope.launch {
            val google = CredentialsManagerHelper.getLastSignedIn(this@ContactActivity)
            state.value = state.value.copy(isConnectedWithGoogle = google != null)
        }
        setContent {
            ContactScreen(state = state.value, onAction = ::onAction)
        }
    }

    private fun onAction(action: ContactAction) {
        val dm = Utils.getDataManager(this)
        when (action) {
            ContactAction.NavigateBack -> finish()
            // Subscribers are sent to the subscriber services path and everyone else to the access
            // options path, in the same dialog.
            ContactAction.ClickSubscriberServices -> CierreApp.showCierreDialog(
                this,
                (if (state.value.isSubscriber) Cierre.getPathServiciosSubscriptor() else Cierre.getPathAccesoOpciones())!!,
                false, true, false
            )
            // The flag is cleared only after signOut returns, inside the same coroutine.
            ContactAction.ClickDisconnectGoogle -> lifecycleScope.launch {
                CredentialsManagerHelper.signOut(this@ContactActivity)
                state.value = state.value.copy(isConnectedWithGoogle = false)
            }
            // Tapping a number only opens its confirm dialog. Dialing waits for the matching
            // Confirm action.
            ContactAction.ClickAdvertPhoneNumber -> state.value = state.value.copy(showAdvertDialog = true)
            ContactAction.ClickHelpPhoneNumber -> state.value = state.value.copy(showHelpDialog = true)
            ContactAction.ConfirmAdvertPhoneCall -> call(state.value.advertPhoneNumber)
            ContactAction.ConfirmHelpPhoneCall -> call(state.value.helpPhoneNumber)
            ContactAction.DismissDialog ->
                state.value = state.value.copy(showAdvertDialog = false, showHelpDialog = false)
            // Both mail targets are read from config at tap time, not at creation.
            ContactAction.ClickSendComments -> mail(dm.getConfig(KEY_COMMENTS_MAIL))
            ContactAction.ClickSendLetter -> mail(dm.getConfig(KEY_LETTERS_MAIL))
            // Shares the Play Store link of this package through a chooser titled with the
            // recommend button's text.
            ContactAction.ClickRecommendApp -> startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=$packageName"
                    ), getString(R.string.contact_btn_recommend)
                )
            )
            ContactAction.ClickAppVersion -> Utils.sendUserData(this)
            ContactAction.ClickCopyright -> Utils.launchCustomTabs(this, dm.getConfig(Config.URL_REGLAMENTO))
            ContactAction.ClickPrivacyNotice -> Utils.launchCustomTabs(this, dm.getConfig(Config.URL_PRIVACIDAD))
        }
    }

    /**
     * Both dialogs are closed before dialing. The number keeps only digits and '+', so "+52 (55)
     * 1234-5678" becomes "+525512345678".
     */
    private fun call(number: String) {
        state.value = state.value.copy(showAdvertDialog = false, showHelpDialog = false)
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.filter { it.isDigit() || it == '+' })))
    }

    private fun mail(address: String) {
        // ACTION_SENDTO with a mailto: URI is answered only by apps that handle mailto.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }

    companion object {
        /** Config keys of the publisher's contact data. */
        const val KEY_ADVERT_PHONE = "tel_publicidad"
        const val KEY_HELP_PHONE = "tel_atencion"
        const val KEY_COMMENTS_MAIL = "mail_comentarios"
        const val KEY_LETTERS_MAIL = "mail_cartas"
    }
}
