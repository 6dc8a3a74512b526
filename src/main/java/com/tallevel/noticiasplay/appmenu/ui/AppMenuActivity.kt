/*
 * Shows the app menu as a Compose screen and wires its callbacks to content navigation, social
 * links, settings and paywall dialogs. The view model is built lazily from a data manager and a
 * repository over filesDir and the app data store. A shared state object carries a timestamp flow
 * that the activity bumps whenever credentials change, so the screen can react. Back presses clear
 * the view model's dialog and then finish the activity.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.activities.SettingsActivity
import com.tallevel.noticiasplay.appmenu.data.AppMenuRepositoryImpl
import com.tallevel.noticiasplay.appmenu.presentation.AppMenuViewModel
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.flow.MutableStateFlow

class AppMenuActivity : CierreActivity() {

	/**
	 * Keeps the last dialog opened from the GR button so onCredentialsUpdated can dismiss it; it
	 * stays null until that button is first clicked.
	 */
	private var cierreDialog: WebviewCierreDialog? = null

	private val viewModel: AppMenuViewModel by viewModels {
		val dataManager = Utils.getDataManager(this)
		val repository = AppMenuRepositoryImpl(filesDir, dataStore, Utils.getDataManager(applicationContext))
		AppMenuViewModel.Factory(dataManager, repository)
	}

	/**
	 * Seeded with the creation time. Each credentials update writes a newer time, so the StateFlow
	 * emits again, since it drops values equal to the current one.
	 */
	private val state = AppMenuScreenState(MutableStateFlow(System.currentTimeMillis()))

	override fun onCreate(savedInstanceState: Bundle?) {
		enableEdgeToEdge()
		super.onCreate(savedInstanceState)
		
		// Replaces the default back handling. onClose from the screen goes through the
		// dispatcher, so both paths clear the dialog before finishing.
		onBackPressedDispatcher.addCallback(this) {
			viewModel.dismissDialog()
			finish()
		}
		
		setContent {
			AppMenuTheme {
				AppMenuScreen(
					viewModel = viewModel,
					state = state,
					onItemClick = { item ->
						MainActivity.Companion.Intents.openContent(this, item.tipo.toInt(), item.contenido, item.text, null)
						finish()
					},
					onOpenCierre = {
						// Subscribers get their services page, everyone else the access options
						cierreDialog = if (CierreApp.hasGrAccount(this)) {
							Log.i(TAG, "Cierre | loadServiciosSubscriptor()")
							// The non-null assertion throws if Cierre returns no path for this
							// page.
							CierreApp.showCierreDialog(this, Cierre.getPathServiciosSubscriptor()!!, false, true, false)
						} else {
							Log.i(TAG, "Cierre | loadServiciosAccesoOpciones()")
							CierreApp.showCierreDialog(this, Cierre.getPathAccesoOpciones()!!, false, false, false)
						}
					},
					onSocialMediaClick = { network ->
						Utils.openRedSocial(this, network)
					},
					onClose = {
						onBackPressedDispatcher.onBackPressed()
					},
					onOpenSettings = {
						startActivity(Intent(this, SettingsActivity::class.java))
					}
				)
			}
		}
	}

	override fun getCloseBehavior(): CloseBehavior {
		return CloseBehavior.build(2)
	}

	override fun onCredentialsUpdated() {
		super.onCredentialsUpdated()
		// The dialog is dismissed before the timestamp changes, so the screen reacts to the new
		// credentials with no paywall dialog still open.
		setCloseWebViewOnNoCredentials(true)
		cierreDialog?.dismiss()
		state.credentialsUpdated.value = System.currentTimeMillis()
		Log.d(TAG, "onCredentialsUpdated")
	}

	override fun onDestroy() {
		super.onDestroy()
		CierreApp.onDestroy()
	}
	
	companion object {
		const val TAG = "AppMenuActivity"
		
		fun startActivity(context: Activity) {
			val intent = Intent(context, AppMenuActivity::class.java)
			// With NO_HISTORY the menu is not kept in the back stack, so it is finished as soon as
			// the user leaves it, for example by opening settings.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
			context.startActivity(intent)
		}
	}
}
