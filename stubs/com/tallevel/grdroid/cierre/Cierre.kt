/*
 * Stand-in for the maker's grdroid library (not published): the paywall client's account data.
 * The reader is anonymous and unpaid: no credentials, no subscriber, an empty ticket. The paywall pages
 * (access options and subscriber services) are under urlBase.
 */
package com.tallevel.grdroid.cierre

import android.content.Context
import com.tallevel.grdroid.log.Log

object Cierre {
    private const val TAG = "Cierre"

    /** Where the paywall's pages are served. */
    var urlBase: String = "https://news-app.example/cierre/"

    private val anonymous = Credentials()

    @JvmStatic
    fun getCredentials(ctx: Context?): Credentials = anonymous

    @JvmStatic
    fun getIdSuscriptor(): String? = null

    @JvmStatic
    fun getNombreCuenta(): String? = null

    @JvmStatic
    fun getTitularNombre(): String? = null

    /** The store purchase ticket; an anonymous reader has none (""). */
    @JvmStatic
    fun getIdTicket(): String = ""

    /** The page offering sign-in and subscription. */
    @JvmStatic
    fun getPathAccesoOpciones(): String? = urlBase + "acceso-opciones"

    /** The subscriber's services page. */
    @JvmStatic
    fun getPathServiciosSubscriptor(): String? = urlBase + "servicios-suscriptor"

    /** Forgets the stored subscription; an anonymous reader has none. */
    @JvmStatic
    fun deleteSubscripcion(ctx: Context) {
        Log.i(TAG, "deleteSubscripcion() no subscription stored")
    }

    /** Reports whether a store purchase was registered; no purchase is made in this build. */
    @JvmStatic
    fun purchase(registered: Boolean) {
        Log.i(TAG, "purchase() registered: $registered")
    }
}
