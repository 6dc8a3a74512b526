/*
 * Shows one or more news articles inside R.id.detail_container, either as a swipeable
 * PagerDetailFragment over a list or as a single DetailFragment, and wires the comments, share
 * button, toolbar and audio playback around the visible article. On creation, initViewModel builds
 * DetailActivityViewModel from the intent extras and the shared listData. restoreData then reads
 * that view model and chooses which fragment to load. Fragment swaps go through loadFragment.
 * getCurrentArticle asks whichever fragment is in the container for its article, and the comment
 * download listeners use it. Audio focus changes drive the shared mediaController.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaController
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.badge.BadgeDrawable
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.conexion.CancellableRequest
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.detail.presentation.comments.models.toCommentUi
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.fragments.PagerDetailFragment
import com.tallevel.noticiasplay.interfaces.SwitchViewListener
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import com.tallevel.noticiasplay.views.ExpandingFAB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads the detail fragment for a list, a URL or a single article, keeps nested article levels on
 * the back stack, and saves toolbar, FAB and audio bar state across recreation.
 */
class DetailActivity : CierreActivity() {

    companion object {
        const val TAG = "DetailActivity"

        const val KEY_ARTICLE_ID = "articleId"
        private const val TOTAL_COMENTARIOS = "totalComentarios"
        private const val KEY_CURRENT_DEPTH_LEVEL = "currentDepthLevel"
        private const val KEY_ARTICLE_CACHE_KEY = "articleKey"

        private const val KEY_EFAB_VISIBLE = "efabVisible"
        private const val KEY_CURRENT_PAGE = "keyCurrentPage"
        private const val KEY_URL_ARTICLE = "urlArticle"
        private const val KEY_ID_SECCION = "idSeccion"
        private const val KEY_TIPOART = "tipoArticulo"
        private const val KEY_SHAREFAB_TRANSLATION = "shareFABTranslation"
        private const val KEY_TRIAL_CONTENT_ID = "trialContentId"
        private const val KEY_ARTICLE = "article"
        private const val KEY_ALREADY_LOADED = "alreadyLoaded"
        private const val KEY_EFAB_OPEN = "efabOpen"


        /**
         * Byte codes of the tipoArticulo kind, which restoreData reads from the view model into
         * tipoArticulo.
         */
        private const val tipo_art_favorito: Byte = 1
        private const val tipo_art_busquedaei: Byte = 2
        private const val KEY_AUDIOBAR_CURRENT = "audiobarCurrent"
        private const val KEY_AUDIOBAR_PATH = "audiobarPath"
        private const val KEY_AUDIOBAR_PAUSED = "audiobarPaused"
        private const val KEY_AUDIOBAR_VISIBLE = "audiobarVisible"

        /**
         * Shared by every instance of the activity, so a list can be handed over without going
         * through the intent. initViewModel passes it to the view model factory once and then sets
         * it to null.
         */
        private var listData:  List<ArticuloBase?>? = null
    }

    private var totalComentarios = 0
    private var isPause = false

    private var cancellableRequestGetCommentsQuantity: CancellableRequest? = null
    private var cancellableRequestGetComments: CancellableRequest? = null
    private lateinit var viewModel: DetailActivityViewModel
    internal var lstArticulos: List<ArticuloBase?>? = null
    private var idSeccion = 0
    private var nombreSeccion: String? = null
    private var tipoArticulo: Byte = 0
    private var toolbar: Toolbar? = null
    private lateinit var shareFAB: ExpandingFAB
    private var shareFABTranslation = 0f
    private var efabVisible = false
    private var showComments: ImageButton? = null
    private var commentsBadgeDrawable: BadgeDrawable? = null
    private var commentsBadgeHidden = false
    internal var currentPage = 0

    private var mAlreadyLoaded = false
    private var maxDepthLevel = 0
    private var currentDepthLevel = 0
    private var cvCommentsBottomSheet: ComposeView? = null
    private var cvToolTip: ComposeView? = null
    private var cvDetailDialog: ComposeView? = null
    private var cvAudioPlayer: ComposeView? = null

    /**
     * Holds the article's comment count, filled by the count request that commentsQuantityListener
     * watches.
     */
    private var commentsQuantity = ComentariosCantidad()

    // Once the comment count is downloaded, fetch the comments of the current article
    private var commentsQuantityListener: DownloadListener = object : DownloadListener {
        // Only a successful count download goes on to fetch the comments, for whatever article the
        // container shows at that moment; that may be null if no detail fragment is loaded.
        override fun onXMLReady(success: Boolean) {
            if (success) {
                getComments(getCurrentArticle())
            }
        }

        override fun onImagesReady() {}
    }

    var comments: List<Comentario> = ArrayList()

    // Pushes the downloaded comments to the view model as UI models
    private var commentsListener: DownloadListener = object : DownloadListener {
        // Runs whatever success is, so a failed download publishes the current contents of
        // comments, which start as an empty list.
        override fun onXMLReady(success: Boolean) {
            viewModel.updateComments(comments.map { it.toCommentUi() })
        }

        override fun onImagesReady() {}
    }

    fun showFAB(show: Boolean) {
        if (show) shareFAB.show() else shareFAB.hide()
    }

    private var appBarDetail: AppBarLayout? = null
    private var lastVisibility = false
    private var efabOpen = true

    /**
     * Opens a nested article list one level deeper. For example, at level 0 the new pager gets
     * depth 1 and the tag PagerDetailFragment.TAG + "1". It is added to the back stack, so Back
     * returns to the previous level. When offline it only logs and nothing opens.
     */
    fun openOnTop(lstArtParciales: List<ArticuloBase?>?, index: Int, idPortada: Int, currentDepthLevel: Int) {
        val depthLevel = currentDepthLevel + 1
        Log.i(TAG, "openOnTop() [Cxense] current:$currentDepthLevel, depthLevel:$depthLevel")
        if (Connectivity.isOnline(this)) {
            val nextFragment = PagerDetailFragment.Companion.getInstance(lstArtParciales, index, idPortada, depthLevel, null)
            loadFragment(nextFragment, PagerDetailFragment.Companion.TAG + depthLevel, true)
        } else {
            Log.e(TAG, "openOnTop() No se tiene conexión a internet")
        }
    }

    private var menuListener: ActionBar.OnMenuVisibilityListener? = null

    fun setOnMenuVisibilityListener(menuListener: ActionBar.OnMenuVisibilityListener?) {
        this.menuListener = menuListener
    }

    /**
     * Downloads and parses the article at url, then shows it as a single DetailFragment. When
     * offline it returns without any action, and an empty url only shows a toast.
     */
    private fun openArticle(url: String?) {
        val context: Context = this
        if (Connectivity.isOnline(context)) {
            if (!Utilities.isNullorEmpty(url)) {
                val act = this
                val articulo = Articulo()
                JsonDownloader()
                    .parser(ArticuloParser(context, articulo))
                    .async(url) { success: Boolean?, httpInfo: Map<String?, Any?>? ->
                        if (Utilities.isActivityAlive(act)) {

                            // Loaded without a back stack entry, so it replaces the container
                            // content as the base screen.
                            act.loadFragment(
                                DetailFragment.getInstance(
                                    articulo,
                                    0,
                                    0,
                                    act.idSeccion,
                                    act.nombreSeccion,
                                    false,
                                    false,
                                    0
                                ),
                                "DetailFragment",
                                false
                            )
                            act.setupAudioPlaylist(articulo)

                            // Runs openArticleCoroutine off the main thread on a new IO scope that
                            // is not tied to the activity lifecycle.
                            val coroutineScope = CoroutineScope(Dispatchers.IO)
                            coroutineScope.launch {
                                openArticleCoroutine(act, articulo)

                            }
                        }
                    }
            } else Utilities.showCustomToast(getString(R.string.msg_no_conexion), 0, Utils.TOAST_CENTER, context)
        }
    }

    private var trialContentId: String? = null
    /**
     * Copies the launch data from the view model into fields, then either restores the saved UI
     * state or picks the first screen.
     */
    private fun restoreData(savedInstanceState: Bundle?, context: Context) {
        val url = viewModel.getUrlArticulo()
        val art = viewModel.getArticulo()
        lstArticulos = viewModel.getLstArticulos()
        idSeccion = viewModel.getIdSeccion() ?: 0
        tipoArticulo = viewModel.getTipoArticulo() ?: 0
        trialContentId = viewModel.getTrialContentId()

        // Falls back to 0 here, but a saved state bundle later overrides this page.
        currentPage = viewModel.getCurrentPage() ?: 0

        nombreSeccion = Utils.getDataManager(context).getSeccion(idSeccion)?.nombre ?: ""

        // On recreation the fragment manager restores the container itself, so only the fields are
        // reloaded and no fragment is loaded here.
        if (savedInstanceState != null) {
            efabOpen = savedInstanceState.getBoolean(KEY_EFAB_OPEN)
            efabVisible = savedInstanceState.getBoolean(KEY_EFAB_VISIBLE)
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE)
            mAlreadyLoaded = savedInstanceState.getBoolean(KEY_ALREADY_LOADED)
            audiobarVisible = savedInstanceState.getBoolean(KEY_AUDIOBAR_VISIBLE, false)
            audiobarPaused = savedInstanceState.getBoolean(KEY_AUDIOBAR_PAUSED, false)
            audiobarCurrent = savedInstanceState.getInt(KEY_AUDIOBAR_CURRENT, 0)
            audiobarPath = savedInstanceState.getString(KEY_AUDIOBAR_PATH)
            shareFABTranslation = savedInstanceState.getFloat(KEY_SHAREFAB_TRANSLATION, 0f)
            currentDepthLevel = savedInstanceState.getInt(KEY_CURRENT_DEPTH_LEVEL)
        } else {
            // Only sets the flag; it is later written to the saved state as KEY_ALREADY_LOADED.
            if (!mAlreadyLoaded) {
                mAlreadyLoaded = true


            }

            // Priority order: a non-empty list opens the pager at currentPage, then a URL is
            // downloaded, then a passed article is shown. If none of these is available, the
            // activity closes.
            if (!Utilities.isNullorEmptyList(lstArticulos)) {
                loadFragment(
                    PagerDetailFragment.Companion.getInstance(
                        lstArticulos,
                        currentPage,
                        idSeccion,
                        currentDepthLevel,
                        trialContentId
                    ),
                    PagerDetailFragment.Companion.TAG,
                    false
                )
            } else if (!Utilities.isNullorEmpty(url)) {
                openArticle(url)
            } else if (art != null) {
                loadFragment(
                    DetailFragment.getInstance(
                        art,
                        0,
                        0,
                        idSeccion,
                        nombreSeccion,
                        false,
                        false,
                        0
                    ), "DetailFragment", false
                )

                // An article with tipo 1 is cast to Articulo to set up its audio playlist.
                if(art.tipo == 1) setupAudioPlaylist(art as Articulo)
            } else {
                finish()
            }
        }
    }

    /**
     * Creates the focus listener that drives mediaController: gaining focus resumes playback, and
     * a permanent or transient loss pauses it. Other focus changes, such as ducking, are ignored,
     * and a null controller makes every branch do nothing.
     */
    private fun initAudioManager() {
        audioManager = getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val activity = this
        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange: Int ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    activity.mediaController?.play()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    activity.mediaController?.pause()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    mediaController?.pause()
                }
            }
        }

    }



    /**
     * Builds the view model from the extras only on the first creation. ViewModelProvider returns
     * the existing instance after recreation, and the factory is ignored in that case.
     */
    private fun initViewModel(){
        val extras = intent.extras
        if(extras != null) {
            val id = extras.getString(KEY_ARTICLE_CACHE_KEY)


            val articuloId = extras.getInt(KEY_ARTICLE_ID)
            val activityName = this.javaClass.simpleName

            // The article cached under KEY_ARTICLE_CACHE_KEY comes first. If none is found, it is
            // looked up by KEY_ARTICLE_ID, where 0 means none and gives null.
            val articulo = ExtrasHandler.get(id, activityName) as ArticuloBase? ?: run {
                if (articuloId != 0) Utils.getDataManager(this).getArticulo(articuloId) else null
            }


            viewModel = ViewModelProvider(this, DetailActivityViewModel.Factory(
                applicationContext,
                extras.getInt(KEY_CURRENT_PAGE),
                extras.getInt(KEY_ID_SECCION),
                extras.getByte(KEY_TIPOART),
                extras.getString(KEY_TRIAL_CONTENT_ID),
                extras.getString(KEY_URL_ARTICLE),
                articulo,
                listData)
            ).get(DetailActivityViewModel::class.java)

            // Cleared so the static field does not keep the list alive or hand it to a later,
            // unrelated launch.
            listData = null
        } else {
            // Without extras, the view model is created by the default factory.
            viewModel = ViewModelProvider(this).get(DetailActivityViewModel::class.java)
        }
    }

    /**
     * Replaces the container content under TAG and, when backStack is true, records the
     * transaction under the same name. commitAllowingStateLoss lets this run from asynchronous
     * callbacks even after the state has been saved, at the cost of losing that change if the
     * activity is then recreated.
     */
    private fun loadFragment(f: Fragment, TAG: String, backStack: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.detail_container, f, TAG)
        if (backStack) ft.addToBackStack(TAG)
        ft.commitAllowingStateLoss()
    }

    /**
     * The pager reports its current page's article, a single DetailFragment reports its own, and
     * an empty container or any other fragment gives null.
     */
    private fun getCurrentArticle(): ArticuloBase? {
        val fragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        return if (fragment is PagerDetailFragment) {
            fragment.getCurrentArticle()
        } else if (fragment is DetailFragment) {
            fragment.getArticulo()
        } else {
            null
        }
    }

    /**
     * Fades the action bar buttons to alpha 0.33 when statusOpen is false, and back to 1.0 when it
     * is true. The same alpha goes to the view model for the toolbar, and the share FAB is hidden
     * or shown to match.
     */
    private fun enableButtonsActionBar(statusOpen: Boolean) {
        val alpha = if(statusOpen) 1.0f else 0.33f

        findViewById<View>(R.id.font_size).alpha = alpha
        findViewById<View>(R.id.day_night).alpha = alpha
        viewModel.updateToolbarAlpha(alpha)

        findViewById<View>(R.id.show_comments).alpha = alpha

        if(statusOpen) shareFAB.show()
        else shareFAB.hide()
    }

    private var switchListener: SwitchViewListener? = null

    fun setSwitchListener(listener: SwitchViewListener) {
        switchListener = listener
    }

    /**
     * Audio bar state that restoreData reads back from the saved instance state bundle.
     */
    private var audiobarVisible = false
    private var audiobarPaused = false
    private var audiobarCurrent = 0
    private var audiobarPath: String? = null
    private var configChanged = false

    /**
     * Activity-scoped view model obtained lazily through the viewModels delegate, separate from
     * DetailActivityViewModel.
     */
    private val viewModelOnPageChanged: ViewModelOnPageChanged by viewModels()

    private var counter = 0

    private var audio: ArticuloAudio? = null
    /**
     * Internal so code outside the class can reach the controller; the audio focus listener plays
     * and pauses through it.
     */
    internal var mediaController: MediaController? = null
    private var audioManager: AudioManager? = null
    private var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

}
