package com.tallevel.noticiasplay.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.amlcurran.showcaseview.ShowcaseView
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.playbilling.PlayBillingService
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

private const val LOG_TAG = "MainActivity"

@AndroidEntryPoint
class MainActivity : BaseActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {
    /**
     * dismissTutorial sets this back to false, so clicks are handled normally once the tutorial
     * ends.
     */
    private var disableClicks = false

    /**
     * openSection lowers this by one on each section opened and never takes it below zero.
     */
    private var openDrawerCount = 0

    /**
     * While this is null or not connected, acknowledgePurchaseIfNeeded only logs an error and does
     * nothing else.
     */
    private var playBillingService: PlayBillingService? = null

    /**
     * openSection sets this to true just before popping the back stack in module 2.
     */
    private var popInclusive = false

    /**
     * Picks the openSection branch for non-scheme URLs: 2 goes to the print-edition fragment, 1
     * and 8 go home from their main cover, and 4 always reloads instead.
     */
    private var currentModule = 0

    /**
     * dismissTutorial sets this to -1 when the overlay is closed.
     */
    var indexTutorial: Int = 0

    /**
     * Looks only at the first purchase in the service's list and sends it for processing only if
     * it is not yet acknowledged. The Boolean that processPurchase returns is passed to
     * Cierre.purchase, and an empty or null list just logs a warning.
     */
    private fun acknowledgePurchaseIfNeeded(ctx: Context?) {
        if (playBillingService != null && playBillingService!!.isConnected) {
            val purchaseList = playBillingService!!.playBillingPurchases
            Log.i(
                LOG_TAG, "acknowledgePurchaseIfNeeded() PlayBillingService isConnected " +
                        "- PurchaseList: $purchaseList "
            )
            if (!Utilities.isNullorEmptyList(purchaseList)) {
                // The empty map is handed to processPurchase unchanged.
                val purchaseData: MutableMap<String, Any?> = HashMap()
                val purchase = purchaseList!![0]
                Log.i(
                    LOG_TAG,
                    "acknowledgePurchaseIfNeeded() PlayBillingService purchase: $purchase "
                )
                if (!purchase.isAcknowledged) {
                    Log.i(LOG_TAG, "acknowledgePurchaseIfNeeded() Starting acknowledgement of purchase.")
                    // The null check is repeated inside the argument because playBillingService is
                    // a mutable property, so it may be null again by this point, in which case
                    // false is passed.
                    Cierre.purchase(
                        playBillingService != null && playBillingService!!.processPurchase(
                            0, purchaseData,
                            purchase, object : DownloadListener {
                                // Both callbacks are empty, so the outcome of processPurchase is
                                // seen only through its Boolean return value.
                                override fun onDownloadSuccess(index: Int) {
                                }

                                override fun onDownloadError(index: Int, error: String?) {
                                }
                            }
                        )
                    )
                } else {
                    Log.i(LOG_TAG, "acknowledgePurchaseIfNeeded() Purchase already acknowledged to avoid refund!.")
                }
            } else {
                Log.w(LOG_TAG, "acknowledgePurchaseIfNeeded() Purchase list is null.")
            }
        } else {
            Log.e(LOG_TAG, "acknowledgePurchaseIfNeeded() PlayBillingService not connected!.")
        }
    }

    private fun urlBanned(urlDeepLink: String, urlsConDesc: Array<String>): Boolean {
        for (urlToBlock in urlsConDesc) {
            if (urlDeepLink.contains(urlToBlock)) {
                Log.w(LOG_TAG, "UrlBanned url: $urlDeepLink")
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds an ACTION_VIEW intent with the same data and type, then keeps only the handlers
     * outside this app's own package, so the link can't loop back here. The first remaining intent
     * becomes the chooser's target and the rest go in EXTRA_INITIAL_INTENTS. For example, three
     * handlers, one of them this app, give one target plus one extra option. If no other app
     * handles the link, nothing is started.
     */
    private fun forwardToBrowser(incoming: Intent) {
        val browserIntent = Intent()
        browserIntent.setAction(Intent.ACTION_VIEW)
        browserIntent.setDataAndType(incoming.getData(), incoming.getType())
        val activitiesList = packageManager.queryIntentActivities(browserIntent, 0)
        val intentList = ArrayList<Intent>()
        val packageName = applicationContext.packageName
        for (item in activitiesList) {
            val activityPackageName = item.activityInfo.packageName
            if (packageName != activityPackageName) {
                val chooser = Intent(Intent.ACTION_VIEW)
                chooser.setDataAndType(browserIntent.getData(), browserIntent.getType())
                chooser.setPackage(browserIntent.getPackage())
                // An explicit component pins each chooser option to one specific handling
                // activity.
                chooser.setComponent(ComponentName(activityPackageName, item.activityInfo.name))
                intentList.add(chooser)
            }
        }
        if (intentList.size > 0) {
            val chooserIntent = Intent.createChooser(intentList.removeAt(0), "Open with")
            val array: Array<Parcelable> = intentList.toTypedArray<Parcelable>()
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array)
            startActivity(chooserIntent)
        }
    }

    /**
     * Updates the drawer counter and menu images and text first, then routes on the feed URL.
     * Scheme URLs open a dedicated screen, and plain sections depend on currentModule. A null feed
     * URL becomes empty, matches no scheme, and falls through to the module checks.
     */
    private fun openSection(seccion: SeccionLite) {
        if (openDrawerCount > 0) {
            openDrawerCount--
        }
        updateMenuImages()
        updateMenuText()

        val idSeccion = seccion.id
        val feedUrl = seccion.feedUrl ?: ""
        val nombreSeccion = seccion.name

        val fm = supportFragmentManager
        Log.d(LOG_TAG, "seccion: $seccion")
        if (feedUrl.startsWith("gr://edimpresa")) {
            openEdicionImpresa(true, Utilities.getQueryString(feedUrl, "seccion"))
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://navegador")) {
            WebviewActivity.openWeb(
                Utilities.getQueryString(feedUrl, "source")!!, this, true, true
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://portada")) {
            loadPortadaWithScheme(feedUrl)
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://radio")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.RadioActivity",
                "Radio Reforma",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://buscador")) {
            Intents.openContent(
                this,
                2,
                "com.tallevel.noticiasplay.fragments.SearchFragment",
                "Búsquedas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://alertas")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.PushActivity",
                "Alertas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://escuchar")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.playlists.PlaylistActivity",
                "Escuchar Notas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://fototienda")) {
            Intents.openContent(
                this, 1,
                "com.tallevel.noticiasplay.activities.FototiendaActivity", "Fototienda", null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://configurar")) {
            val id = Utilities.getQueryString(feedUrl, "id")
            if (id != "") {
                when (id) {
                    "publicidad" -> {
                        Intents.openContent(
                            this,
                            1,
                            "com.tallevel.noticiasplay.activities.PublicidadActivity",
                            "Configuración Publicidad",
                            null
                        )
                    }

                    else -> {
                        Intents.openContent(
                            this,
                            1,
                            "com.tallevel.noticiasplay.activities.SettingsActivity",
                            "Configuración",
                            null
                        )
                    }
                }
            } else {
                Intents.openContent(
                    this,
                    1,
                    "com.tallevel.noticiasplay.activities.SettingsActivity",
                    "Configuración",
                    null
                )
            }
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://micarpeta")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.MiCarpetaActivity",
                "Favoritos",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://ayuda")) {
            Intents.openContent(
                this, 8,
                "com.tallevel.noticiasplay.activities.SettingsActivity", "Ayuda", null
            )
        } else if (currentModule == 2) {
            // In module 2 the section is shown inside the existing print fragment, if it is
            // present, and then the back stack is popped to reveal it.
            val impresaFrag: Fragment? = fm.findFragmentByTag("ImpresaFragment")
            if (impresaFrag is EdicionImpresaFragment) {
                // The cast throws if the section has no name.
                impresaFrag.showSection(idSeccion, nombreSeccion as String)
            }
            popInclusive = true
            fm.popBackStack()
        } else if (idSeccion == getIdPortadaPrincipal(currentModule) && currentModule != 4) {
            when (currentModule) {
                1, 8 -> goHome()
                else -> handleOnBackPressedCustom()
            }
        } else {
            loadPortadas(idSeccion, currentModule)
        }
    }

    /**
     * Gives the selected background to the child at position and the default one to all others. A
     * position out of range leaves every dot default, and a null container is ignored. For
     * example, four dots with position 2 highlight the third.
     */
    internal fun updateTutorialDot(container: ViewGroup?, position: Int) {
        if (container != null) {
            val size = container.childCount
            for (i in 0..<size) {
                val item = container.getChildAt(i)
                val drawable = if (i == position) R.drawable.tutorial_selected_dot
                else R.drawable.tutorial_default_dot
                item!!.setBackground(
                    ContextCompat.getDrawable(container.context, drawable)
                )
            }
        }
    }

    /**
     * Builds a 48dp square button. With toRight true it is pinned to the parent's left edge with a
     * left margin, and otherwise to the right edge with a right margin. The 20 units are scaled by
     * screen density, so a density of 2.0 gives 40px margins.
     */
    private fun buildTutorialButton(drawable: Int, toRight: Boolean): AppCompatImageView {
        val ctx: Context = this

        val imageView = AppCompatImageView(ctx)
        val layoutParams = RelativeLayout.LayoutParams(
            Utils.dpToPx(48.0, ctx),
            Utils.dpToPx(48.0, ctx)
        )
        layoutParams.addRule(if (toRight) RelativeLayout.ALIGN_PARENT_LEFT else RelativeLayout.ALIGN_PARENT_RIGHT)
        val margin = (Screen.getDensidad(ctx) * 20).toInt()
        layoutParams.setMargins(
            if (toRight) margin else 0, margin,
            if (toRight) 0 else margin, margin
        )
        imageView.setLayoutParams(layoutParams)
        imageView.setImageResource(drawable)
        return imageView
    }

    /**
     * Shifts leftMargin from x so that the arrow's point lands on x. Left arrows start at x,
     * center arrows move left by half the size, and right arrows by the full size. For example,
     * with a 144px arrow and x = 500, position 1 gives 428 and position 2 gives 356. Positions 3
     * to 5 are bottom-aligned versions, and any unknown position acts as a centered top arrow.
     */
    private fun buildPointerArrow(position: Int, x: Int): AppCompatImageView {
        val ctx: Context = this
        val imageView = AppCompatImageView(ctx)
        val arrowNormalSize = Utils.dpToPx(48.0, ctx)
        val layoutParams =
            RelativeLayout.LayoutParams(arrowNormalSize, arrowNormalSize)
        var leftMargin = x
        val arrowLeftMargin = arrowNormalSize / 2
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

        when (position) {
            0 -> imageView.setImageResource(R.drawable.ic_tut_arrow_left)

            1 -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_center)
                leftMargin -= arrowLeftMargin
            }

            2 -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_right)
                leftMargin -= arrowNormalSize
            }

            3 -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_left_bottom)
            }

            4 -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_center_bottom)
                leftMargin -= arrowLeftMargin
            }

            5 -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_right_bottom)
                leftMargin -= arrowNormalSize
            }

            else -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_center)
                leftMargin -= arrowLeftMargin
            }
        }


        // The same density-scaled 80-unit margin is applied to the top and the bottom, so the
        // offset holds whether the arrow is top- or bottom-aligned.
        val topMargin = (Screen.getDensidad(ctx) * 80).toInt()
        layoutParams.setMargins(leftMargin, topMargin, 0, topMargin)
        imageView.setLayoutParams(layoutParams)
        imageView.setTag("Tutorial_arrow")

        return imageView
    }

    /**
     * In landscape the stepper sits at the bottom with a 40-unit bottom margin, and in portrait it
     * is centered with a 16-unit top margin. It is always centered horizontally, and a null
     * stepper is left alone.
     */
    private fun setStepperPosition(stepper: View?) {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (Screen.isLandscape(this)) {
            params.addRule(
                RelativeLayout.ALIGN_PARENT_BOTTOM
            )
            params.setMargins(
                0, 0, 0,
                (resources.displayMetrics.density * 40).toInt()
            )
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params.setMargins(0, (resources.displayMetrics.density * 16).toInt(), 0, 0)
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)

        stepper?.setLayoutParams(params)
    }

    /**
     * Switches back to module 1, hides the overlay and marks the tutorial as finished with -1. It
     * then re-enables clicks and the toolbar's hide-on-scroll.
     */
    internal fun dismissTutorial(showcaseView: ShowcaseView) {
        updateModule(1)
        showcaseView.hide()
        indexTutorial = -1
        this.disableClicks = false
        hideToolbarOnScroll(true)
    }

    /**
     * Adds one dot per menu button that is currently visible. Each id must resolve to a view, or
     * the visibility check fails. A null tutorialLayout returns null and builds nothing.
     */
    private fun buildTutorialDots(tutorialLayout: ViewGroup?): LinearLayout? {
        val buttonIds: List<Number> = MENU_BUTTONS.filter {
            findViewById<View>(it).visibility == View.VISIBLE
        }

        var container: LinearLayout? = null
        if (tutorialLayout != null) {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            container = LinearLayout(tutorialLayout.context)
            container.setLayoutParams(layoutParams)
            val inflater = layoutInflater
            // One dot per visible menu button
            for (id in buttonIds) {
                // The dot is inflated without attaching so it gets layout params suited to the
                // container, and then it is added explicitly.
                container.addView(
                    inflater.inflate(
                        R.layout.view_tutorial_dot,
                        container,
                        false
                    )
                )
            }
        }
        return container
    }
}
