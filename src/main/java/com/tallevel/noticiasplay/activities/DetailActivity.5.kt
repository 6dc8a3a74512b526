/*
 * Shows a set of articles in a pager fragment and adds two features on top: an expanding share
 * button and a queue of article audio for a media player. The share button is rebuilt by
 * setupShareFAB on first setup and on every configuration change. Its visibility, open state and
 * vertical offset are read from the old instance first and handed to the new one.
 * setupAudioPlaylist turns an article into an ArticuloAudio. When the player is open, it records
 * that audio in the view model's queue and adds it to the MediaController. onSaveInstanceState
 * writes the button, comment, depth and player fields into the bundle.
 */
package com.tallevel.noticiasplay.activities

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.fragments.PagerDetailFragment
import com.tallevel.noticiasplay.objects.Action
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.views.ExpandingFAB
import kotlin.math.hypot
import kotlinx.coroutines.delay

class DetailActivity : CierreActivity() {

    private lateinit var shareFAB: ExpandingFAB
    /**
     * Starts true. onConfigurationChanged overwrites it from the live button so that setup can
     * reopen the rebuilt button in the same state.
     */
    private var efabOpen = true

    private lateinit var viewModel: DetailActivityViewModel

    internal var lstArticulos: List<ArticuloBase>? = null
    /**
     * Index into lstArticulos. updateFavoriteIcon reads it through getOrNull, so an index out of
     * range or a null list gives the DEFAULT icon.
     */
    internal var currentPage = 0

    /**
     * Chooses the share actions in setupShareFAB. Type 2 keeps one action, type 1 keeps five, and
     * any other value keeps all six.
     */
    private var tipoArticulo: Byte = 0
    private var efabVisible = false

    private var isPause = false

    private var totalComentarios = 0
    private var configChanged = false

    private var currentDepthLevel = 0

    private var audiobarPath: String? = null
    private lateinit var audio: ArticuloAudio
    private var mediaController: MediaController? = null

    private var mAlreadyLoaded = false

    private fun circleReveal(rootView: View) {
        // The listener removes itself before animating, so the reveal runs only once. It runs
        // after the first layout, when width and height are known. The radius is the full
        // diagonal, for example about 2203 px for a 1080x1920 view, so the circle grown from the
        // center covers the whole view.
        rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                // Reveal the view from its center once it has been laid out
                val radius = hypot(v.width.toDouble(), v.height.toDouble()).toFloat()
                ViewAnimationUtils.createCircularReveal(v, v.width / 2, v.height / 2, 0f, radius).start()
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Resyncs the playing flag each time the window regains focus. A null controller
            // counts as not playing.
            viewModel.setIsPlayingTo(mediaController?.isPlaying ?: false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged()")
        configChanged = true
        // These reads must happen before setupShareFAB, which removes the old button from the
        // layout.
        efabVisible = shareFAB.isVisible
        efabOpen = shareFAB.isOpen  // Save state before removing the view

        setupShareFAB()

        supportFragmentManager.findFragmentById(R.id.detail_container)?.let {
            if (it is PagerDetailFragment) it.reloadAdapter()
        }
    }

    private fun setupShareFAB() {
        val layout = findViewById<CoordinatorLayout>(R.id.main_content)
        // Removing the old button keeps only one button in the layout, and its translationY is
        // carried over. On the first call there is no button, so the offset is 0f.
        val ypos = if (::shareFAB.isInitialized) {
            val p = shareFAB.translationY
            layout.removeView(shareFAB)
            p
        } else 0f

        shareFAB = ExpandingFAB(this, null).also { shareFAB ->
            layout.addView(shareFAB)
            val den = Screen.getDensidad(this)
            (shareFAB.layoutParams as CoordinatorLayout.LayoutParams).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                // Margins are converted from density units to pixels. At density 3 this gives 24
                // px at the end and 15 px at the bottom.
                setMargins(0, 0, (8 * den).toInt(), (5 * den).toInt())
            }
            // Does nothing when there is no current article. Otherwise the action runs and the
            // menu closes.
            shareFAB.setActionListener { actionId ->
                getCurrentArticle()?.let {
                    Action.perform(actionId, this, it)
                    this@DetailActivity.shareFAB.close(false)
                }
            }

            // Share action ids
            var actions = intArrayOf(6, 4, 3, 2, 1, 7)
            if (tipoArticulo == 2.toByte()) {
                // copyOfRange excludes its end index. (1,2) leaves [4], and (0,5) leaves
                // [6,4,3,2,1], which drops 7.
                actions = actions.copyOfRange(1, 2)
            } else if (tipoArticulo == 1.toByte()) {
                actions = actions.copyOfRange(0, 5)
            }

            // Being offline overrides the type-based choice and leaves only action 7.
            if (!Connectivity.isOnline(this)) actions = intArrayOf(7)

            // The second argument is 1 in portrait and 2 in landscape.
            shareFAB.setup(actions, if (Screen.isPortrait(this)) 1 else 2, efabVisible, efabOpen)

            // The offset is restored only when it is nonzero, so a fresh button keeps its default
            // position.
            if (ypos != 0f) shareFAB.translationY = ypos
        }
    }

    internal suspend fun updateBottomPadding(isPlayerOpen: Boolean, padding: Int) {
        val view = findViewById<View>(android.R.id.content)
        // Closing the player clears the bottom padding at once, with no delay.
        if (!isPlayerOpen) {
            view.findViewById<View>(R.id.detail_container).run { setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                0
            ) }
            return
        }

        // Opening waits 500 ms before applying the padding. Padding 200 becomes a bottom padding
        // of 176.
        delay(500L)
        // Leave room for the player at the bottom of the detail container
        view.findViewById<View>(R.id.detail_container).run {
            setPadding(paddingLeft, paddingTop, paddingRight, padding - 24)
        }
    }

    internal fun updateFavoriteIcon(favorites: List<String>) {
        val articulo = lstArticulos?.getOrNull(currentPage)
        // The favorite state is computed only for an opinion article while the player is open.
        // Every other case resets the icon to DEFAULT.
        if (articulo !is ArticuloOpinion || !viewModel.state.value.isPlayerOpen) {
            viewModel.updateFavoriteIconState(AudioIconState.DEFAULT)
            return
        }
        val state =
            if (favorites.contains(articulo.idEditorialista)) AudioIconState.FAVORITE
            else AudioIconState.NOT_FAVORITE
        viewModel.updateFavoriteIconState(state)
    }

    fun setupAudioPlaylist(articulo: ArticuloBase) {
        // A new ArticuloAudio replaces the previous one on every call.
        audio = ArticuloAudio()
        // Copy parent common attributes
        audio.run {
            titulo = articulo.titulo
            tipo = articulo.tipo
            tipowss = articulo.tipowss
            fechaPub = articulo.fechaPub
            categoria = articulo.categoria
            resumen = articulo.resumen
            infostatsFechapub = articulo.infostatsFechapub
            infostatsIdfp = articulo.infostatsIdfp
            id = articulo.id
            idProducto = articulo.idProducto
            urlCanonica = articulo.urlCanonica
            cxSiteIndex = articulo.cxSiteIndex
            imagenUrl = articulo.imagenUrl
        }

        // Set mp3Url for respective tipo
        if (articulo is Articulo) {
            audio.mp3Url = articulo.mp3Url
        } else if (articulo is ArticuloRel) {
            audio.mp3Url = articulo.mp3Url
        } else if (articulo is ArticuloOpinion) {
            audio.mp3Url = articulo.mp3Url
        } else {
            Log.e(TAG, "setupAudioPlaylist() Tipo:${articulo.tipo}, desconocido para configurar mp3Url.")
        }

        // With the player closed, the audio object is built but never queued or sent to the
        // controller.
        if (!viewModel.state.value.isPlayerOpen) return

        viewModel.run {
            resetArticleQueuedStates()
            appendToQueue(audio)
            // The toggle runs only when the article is found in the list and its queued flag is
            // false. This keeps the call from switching an already queued entry off.
            lstArticulos?.indexOf(articulo)
                ?.takeIf { it != -1 && !state.value.articleQueuedStates[it] }
                ?.let { toggleArticleQueuedState(it) }
        }

        // A null imagenUrl gives a null artwork URI. A null controller skips adding the item.
        mediaController?.addMediaItem(
            MediaItem.Builder()
                .setUri(audio.mp3Url)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(audio.titulo)
                        .setArtworkUri(audio.imagenUrl?.let { Uri.parse(it) })
                        .build()
                )
                .build()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save current state of the FAB
        if (::shareFAB.isInitialized) {
            // The button flags are written only when the button exists.
            outState.putBoolean("efabOpen", shareFAB.isOpen)
            outState.putBoolean("efabVisible", shareFAB.isVisible)
        }
        // Save Detail Activity state
        outState.run {
            putInt("totalComentarios", totalComentarios)
            putBoolean("alreadyLoaded", mAlreadyLoaded)
            putBoolean("audiobarPaused", isPause)
            // A null controller saves position 0. The Long position is narrowed to Int.
            putInt("audiobarCurrent", (mediaController?.currentPosition ?: 0).toInt())
            putString("audiobarPath", audiobarPath)
            putFloat("shareFABTranslation", shareFAB.translationY)
            putInt("currentDepthLevel", currentDepthLevel)
        }

        // The activity's keys are written before the superclass saves its own state.
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val TAG = "DetailActivity"
    }
}
