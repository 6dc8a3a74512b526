/*
 * Stand-in for the maker's grdroid library (not published): the paywall ("cierre") client. The
 * reader is anonymous and unpaid: no account, no subscription, navigation status 0 (only free
 * content opens). It remembers the open/closed state of the content on screen; when access is
 * checked with showCierre and that content is closed, or when the code asks for it, it opens the
 * paywall dialog.
 */
package com.tallevel.grdroid.cierre

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tallevel.grdroid.log.Log
import java.lang.ref.WeakReference

object CierreApp {
    private const val TAG = "CierreApp"
    private var currentActivity: WeakReference<Activity>? = null
    private var openDialog: WeakReference<WebviewCierreDialog>? = null

    /** Open/closed state of the content on screen; null when the screen shows no paid content. */
    internal var currentContentOpen: Boolean? = null

    internal fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity?.let { WeakReference(it) }
    }

    @JvmStatic
    fun getCredentials(ctx: Context?): Credentials = Cierre.getCredentials(ctx)

    @JvmStatic
    fun hasGrAccount(activity: Activity): Boolean = false

    @JvmStatic
    fun existeSubscripcion(ctx: Context?): Boolean = false

    /** 1 is full access; an anonymous reader has 0. */
    @JvmStatic
    fun getStatusNav(ctx: Context?): Int = 0

    /** "1" opens every content; an anonymous reader has "0". */
    @JvmStatic
    fun getStatusNavegacion(): String = "0"

    /** Shows the paywall page path in the paywall dialog over activity. */
    @JvmStatic
    fun showCierreDialog(activity: Activity, path: String, b1: Boolean, b2: Boolean, b3: Boolean): WebviewCierreDialog {
        val dialog = WebviewCierreDialog.newInstance(path)
        val fm = (activity as? FragmentActivity)?.supportFragmentManager
        if (fm != null && !fm.isStateSaved) {
            openDialog?.get()?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
            dialog.show(fm, WebviewCierreDialog.TAG)
            openDialog = WeakReference(dialog)
        }
        return dialog
    }

    /** Opens the paywall's access options. */
    @JvmStatic
    fun mostrarWebViewCierre(activity: Activity?, b1: Boolean, b2: Boolean) {
        if (activity == null || activity.isFinishing) return
        showCierreDialog(activity, Cierre.getPathAccesoOpciones() ?: return, b1, b2, false)
    }

    /**
     * Checks the reader's access. There are no credentials to renew; with showCierre, closed
     * content on screen brings up the paywall.
     */
    @JvmStatic
    fun validarAccesoAsync(ctx: Context?, showCierre: Boolean) {
        Log.d(TAG, "validarAccesoAsync() anonymous reader, content open: $currentContentOpen")
        if (showCierre && currentContentOpen == false) {
            currentActivity?.get()?.let { act -> act.runOnUiThread { mostrarWebViewCierre(act, false, false) } }
        }
    }

    /** Asks the paywall server to block a store purchase of ticket; no purchase exists here. */
    @JvmStatic
    fun bloquearCompra(ctx: Context, url: String, ticket: String): Boolean = false

    /** Saves a Google sign-in at the paywall; the paywall stand-in registers nobody. */
    @JvmStatic
    fun saveUserDataSwG(activity: Activity, data: CredentialsManagerHelper.GoogleUserData, registration: Int) {
        Log.i(TAG, "saveUserDataSwG() not registered: ${data.email}")
    }

    @JvmStatic
    fun onDestroy() {
        openDialog?.get()?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        openDialog = null
    }
}
