/*
 * Fills the main screen's account header and its row of social buttons, resolves right-menu icons,
 * and runs a background purchase check. Up to six social buttons are filled from a list. Each icon
 * comes either from a numeric id mapped to a bundled vector, or, when the id is 0, from a remote
 * SVG loaded through Coil. Each button is tagged with its item, so one shared listener can open
 * that item's url. Account labels, colors and icon come from JSON looked up in the config database
 * through a key built from the credentials, or from built-in defaults when none is stored. The
 * purchase check compares store purchases with a stored ticket at most once per configured
 * interval.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.fetch.SourceResult
import coil.request.ImageRequest
import coil.request.Options
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.playbilling.PlayBillingService
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.InterruptedException

@AndroidEntryPoint
class MainActivity : AppCompatActivity(), View.OnClickListener,
    RightMenuAdapter.RightMenuListener {
    /**
     * Must be assigned before showMenuModules runs, since reading a lateinit property before
     * assignment throws.
     */
    private lateinit var containerButtonsMenu: LinearLayout
    /**
     * Null until checkForPurchases builds it; the background coroutine reads it only through safe
     * calls.
     */
    private var playBillingService: PlayBillingService? = null
    /**
     * Shared by every social button. It depends on buildRedesSociales having stored a RedSocial in
     * the view's tag, because the cast fails on any other tag value.
     */
    private val oclRedesSociales: View.OnClickListener = View.OnClickListener { view ->
        val red_social = view.tag as RedSocial
        if (red_social != null) {
            val uri = red_social.url
            Utils.launchCustomTabs(this@MainActivity, uri)
        }
    }

    /**
     * Pairs list positions with six fixed button ids. Items past the sixth are skipped: for a list
     * of 8, indices 6 and 7 fail the size check. Buttons with no item keep their layout
     * visibility, because this method only ever makes buttons visible.
     */
    private fun buildRedesSociales(redesSociales: List<RedSocial>) {
        val botonesRedes = intArrayOf(
            R.id.btnRed1,
            R.id.btnRed2,
            R.id.btnRed3,
            R.id.btnRed4,
            R.id.btnRed5,
            R.id.btnRed6
        )
        for (i in redesSociales.indices) {
            if (i < botonesRedes.size) {
                // An idIcon of 0 means there is no bundled icon, so the image at iconografia is
                // fetched asynchronously. The decoder factory always returns an SvgDecoder, so the
                // response is decoded as SVG whatever its type.
                if (redesSociales[i].idIcon == 0) {
                    val imageView = findViewById<ImageView>(botonesRedes[i])
                    val uri = redesSociales[i].iconografia
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context).data(uri).target(imageView)
                    request.decoderFactory { result: SourceResult, options: Options, _: ImageLoader ->
                        SvgDecoder(
                            result.source, options, false
                        )
                    }
                    // enqueue returns at once, so the tag, listener and visibility below are set
                    // before the remote image arrives.
                    imageLoader.enqueue(request.build())
                } else {
                    // Non-zero ids go through getIconById. An id it does not map yields null,
                    // which leaves the button with no drawable.
                    val imageView = findViewById<ImageView>(botonesRedes[i])
                    imageView.setImageDrawable(getIconById(redesSociales[i].idIcon))
                }
                findViewById<View>(botonesRedes[i]).tag = redesSociales[i]
                findViewById<View>(botonesRedes[i]).setOnClickListener(oclRedesSociales)
                findViewById<View>(botonesRedes[i]).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps ids 1 to 4 to bundled vector drawables. Any other id, including 0, returns null.
     */
    private fun getIconById(idIcon: Int): VectorDrawableCompat? {
        var iconDrawable: VectorDrawableCompat? = null
        when (idIcon) {
            1 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_facebook, null)

            2 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_x, null)
            3 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_instagram, null)

            4 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_spotify, null)
        }
        return iconDrawable
    }

    /**
     * Mutates each item in place by index. Ids outside 1 to 23 store a null drawable.
     */
    private fun setItemsIconDrawable(items: List<ItemMenuDerecho>) {
        for (i in items.indices) {
            items[i].setIconDrawable(getItemDrawable(items[i].idIcon))
        }
    }

    /**
     * Ids 1 to 13 load through ResourcesCompat, which accepts any drawable type. Ids 14 to 23 are
     * inflated with VectorDrawableCompat, so those resources must be vector XML. Unknown ids
     * return null.
     */
    private fun getItemDrawable(idIcon: Int): Drawable? {
        var iconDrawable: Drawable? = null
        when (idIcon) {
            1 -> iconDrawable = ResourcesCompat.getDrawable(resources, R.drawable.menu_avisos, null)
            2 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_carpeta, null)

            3 -> iconDrawable = ResourcesCompat.getDrawable(resources, R.drawable.menu_clima, null)
            4 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_mas_visto, null)

            5 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_escuchar_notas, null)

            6 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_ojo_ciudadano, null)

            7 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_divisas, null)

            8 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_sondeos, null)

            9 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_alertas, null)

            10 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_emergencias, null)

            11 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_fototienda, null)

            12 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_horoscopos, null)

            13 -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_contactanos, null)

            14 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_settings, null)

            15 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_temperature, null)

            16 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_play, null)
            17 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_video, null)
            18 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_newspaper, null)

            19 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_earth, null)
            20 -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_information, null)

            21 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_help, null)
            22 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_apps, null)
            23 -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_radio, null)
        }
        return iconDrawable
    }

    /**
     * GONE removes the container from layout entirely rather than only hiding it, so surrounding
     * views take its space.
     */
    private fun showMenuModules(showMainMenu: Boolean) {
        if (showMainMenu) {
            containerButtonsMenu.visibility = View.VISIBLE
        } else {
            containerButtonsMenu.visibility = View.GONE
        }
    }

    /**
     * Builds the billing service, then, when a ticket and a blocking url exist and the interval
     * has passed, checks store purchases off the main thread. If no purchase with a token is found
     * and the server blocking call returns true, the stored ticket and the local subscription are
     * removed.
     */
    private fun checkForPurchases(context: Context, dbm: DataBaseManager) {
        val urlPurchases = dbm.getConfig(Config.URL_BLOQUEO_INAPP)
        // The ticket saved in the database wins. Cierre.getIdTicket is used only when the stored
        // value is null or empty.
        var tempTicket = dbm.getConfig(Config.VAL_TICKET)
        Log.i(
            TAG,
            "checkForPurchases() tempTicketId(DB): " + tempTicket + " - Cierre.idTicket: " + Cierre.getIdTicket() + " - url: " + urlPurchases
        )
        val urlPlayBilling = dbm.getConfig(Config.URL_REGISTRO_COMPRA)
        val idGrupo = getString(R.string.idgrupo)
        if (Utilities.isNullorEmpty(tempTicket)) {
            tempTicket = Cierre.getIdTicket()
        }
        // A new service replaces the field on every call, even when the check below is skipped.
        playBillingService = PlayBillingService(
            context,
            urlPlayBilling,
            idGrupo,
            "4.3.2",
            getString(R.string.idPlaza),
            GRID.getStoredGRID(context),
            context.packageName
        )
        val lastCheck = dbm.getConfig(Config.VAL_INAPPCHECK_TIMESTAMP)
        // A missing or non-numeric timestamp becomes 0, so the elapsed time is the full epoch time
        // and the interval test passes.
        val timestampInapp = if (Utilities.isNumeric(lastCheck)) lastCheck.toLong() else 0L
        val timeCheckVal = dbm.getConfig(Config.VAL_TIME_INAPP_CHECK)

        // 1000 * 60 * 60 * 24 = 24 hr
        val timeCheck: Long =
            if (Utilities.isNumeric(timeCheckVal)) timeCheckVal.toLong() else 1000L * 60 * 60 * 24
        // All three conditions must hold. Example: with the last check at T and the default
        // interval of 86400000, a call at T + 90000000 gives 90000000 > 86400000, so the check
        // runs.
        if (!Utilities.isNullorEmpty(tempTicket) && !Utilities.isNullorEmpty(urlPurchases) && System.currentTimeMillis() - timestampInapp > timeCheck) {
            val tempTicketId = tempTicket
            // The coroutine uses a standalone scope, so it is not tied to the activity's lifecycle
            // and keeps the given context for its whole run.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // After 2 s the connection state is read once. If it is not connected, nothing
                    // is saved or disconnected, so a later call can try again.
                    delay(2000)
                    run {
                        if (playBillingService?.isConnected() == true) {
                            // The timestamp is saved before purchases are inspected, so the
                            // interval restarts whatever the blocking call returns.
                            Utils.getDataManager(context).saveConfig(
                                Config.VAL_INAPPCHECK_TIMESTAMP, System.currentTimeMillis()
                                    .toString(), true
                            )
                            val purchases = playBillingService?.playBillingPurchases
                            Log.d(TAG, "checkForPurchases() purchases: $purchases")
                            // Only the first purchase's token is examined. A null list skips
                            // everything. Because of short-circuiting, the server call is made
                            // only when the list is empty or that first token is empty.
                            if ((purchases != null && (purchases.isEmpty() || Utilities.isNullorEmpty(
                                    purchases[0].purchaseToken
                                ))) && CierreApp.bloquearCompra(
                                    context,
                                    urlPurchases,
                                    tempTicketId
                                )
                            ) {
                                // Clearing the stored ticket makes the next check fall back to
                                // Cierre.getIdTicket.
                                Utils.getDataManager(context).saveConfig(Config.VAL_TICKET, "", true)
                                Cierre.deleteSubscripcion(context)
                            }
                            // Disconnect happens only on the connected path, after any blocking
                            // work.
                            playBillingService?.disconnect()
                        }
                    }
                } catch (ie: InterruptedException) {
                    Log.e(
                        TAG,
                        "IE sleeping thread for account validation " + ie.message
                    )
                }
            }
            // Logged on the calling thread right after launch, before the delayed check has run.
            Log.i(TAG, "validaCompra() Ticket: $tempTicketId")
        } else {
            Log.i(TAG, "validaCompra() - No existe compra a validar.")
        }
    }

    /**
     * Chooses the account header texts, colors and icon. Example: userType 1 with a non-empty
     * noSubscriptor gives the key userType1-1. That key's stored value names a second config
     * entry, and that entry holds the JSON. If the JSON is empty, per-type defaults are used.
     */
    private fun updateMenu(context: Context) {
        val cred = Cierre.getCredentials(context)
        val menu_cuenta = "userType" + cred.userType + "-" + if (Cierre.getCredentials(context).noSubscriptor == "") 0 else 1
        val menuCuenta_json = Utils.getDataManager(context).getConfig(menu_cuenta)
        val defaultjson = Utils.getDataManager(context).getConfig(menuCuenta_json)
        Log.i(TAG, "updateMenu() $menu_cuenta NamedUserType: $menuCuenta_json")

        //Menu de usuario
        val iconColor: Int
        val iconResId: Int
        val userAccount: String
        val userLevel: String
        val userLevelDesc: String

        //default data
        if (defaultjson == "") {
            // Types 0 and any unknown type share the signed-out texts and color. Type 3 gets the
            // registered texts and type 1 the subscribed ones.
            when (cred.userType) {
                0 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_offline)
                    iconResId = ContextCompat.getColor(context, R.color.account_offline)
                    userAccount = getString(R.string.iniciar_sesion)
                    userLevel = getString(R.string.user_level_no_account)
                    userLevelDesc = getString(R.string.user_level_no_account_desc)
                }

                3 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_registered)
                    iconResId = ContextCompat.getColor(context, R.color.account_registered)
                    userAccount = getString(R.string.mi_cuenta)
                    userLevel = getString(R.string.user_level_registered)
                    userLevelDesc = getString(R.string.user_level_registered_desc)
                }

                1 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_online)
                    iconResId = ContextCompat.getColor(context, R.color.account_online)
                    userAccount = getString(R.string.mi_cuenta)
                    userLevel = getString(R.string.user_level_subscribed)
                    userLevelDesc = getString(R.string.user_level_subscribed_desc)
                }

                else -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_offline)
                    iconResId = ContextCompat.getColor(context, R.color.account_offline)
                    userAccount = getString(R.string.iniciar_sesion)
                    userLevel = getString(R.string.user_level_no_account)
                    userLevelDesc = getString(R.string.user_level_no_account_desc)
                }
            }
        } else {
            // The JSON must contain all five keys, and both color keys must be parseable.
            // getString throws on a missing key and parseColor throws on a bad color, and nothing
            // here catches either.
            val mSecJson = JSONObject(defaultjson)
            iconColor = Color.parseColor(mSecJson.getString("colorLblAcceso"))
            iconResId =
                Color.parseColor(mSecJson.getString("colorImgCuentaUsuario"))
            userAccount = mSecJson.getString("lblCuentaUsuario")
            userLevel = mSecJson.getString("lblTipoUsuario")
            userLevelDesc = mSecJson.getString("lblTipoAcceso")
        }
        val tvAccount = findViewById<TextView>(R.id.tvAccount)
        tvAccount.text = userAccount

        val iconAccount = findViewById<ImageView>(R.id.ivAccount)
        // Tints whichever icon is set below with the chosen color.
        iconAccount.setColorFilter(iconResId)
        // With JSON, a key value of exactly "1" picks the key icon and anything else the account
        // circle. Without JSON, types 1 and 3 get the circle and all other types the key icon.
        if (defaultjson != "") {
            val mSecJson = JSONObject(defaultjson)
            if (mSecJson.optString("key") == "1") iconAccount.setImageResource(R.drawable.ic_key_account) else iconAccount.setImageResource(
                R.drawable.ic_account_circle
            )
        } else if (cred.userType == 1 || cred.userType == 3) iconAccount.setImageResource(R.drawable.ic_account_circle)
        else iconAccount.setImageResource(R.drawable.ic_key_account)

        // Only the exact string "false" hides the level texts; any other value, including empty,
        // shows them. When hidden, the description keeps whatever text color it had before.
        if (Utils.getDataManager(context)
                .getConfig(Config.SHOW_USERLEVEL) != "false"
        ) {
            val user_level = findViewById<TextView>(R.id.user_level)
            user_level.text = userLevel
            val user_level_description = findViewById<TextView>(R.id.user_level_description)
            user_level_description.text = userLevelDesc
            user_level_description.setTextColor(iconColor)
        } else {
            val user_level = findViewById<TextView>(R.id.user_level)
            user_level.text = ""
            val user_level_description = findViewById<TextView>(R.id.user_level_description)
            user_level_description.text = ""
        }
    }

    companion object {
        /**
         * Tag for every log call in this class.
         */
        private const val TAG: String = "MainActivity"
    }
}
