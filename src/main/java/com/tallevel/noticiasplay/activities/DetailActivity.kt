/*
 * Shows one or more news articles inside R.id.detail_container, either as a swipeable
 * PagerDetailFragment over a list or as a single DetailFragment, and wires the comments, share
 * button, toolbar and audio playback around the visible article. On creation, initViewModel builds
 * DetailActivityViewModel from the intent extras and the shared listData. restoreData then reads
 * that view model and chooses which fragment to load. Fragment swaps go through loadFragment.
 * getCurrentArticle asks whichever fragment is in the container for its article, and the comment
 * download listeners use it. Audio focus changes drive the shared mediaController.
 */
/*
 * Fetches an article's comment count and then its comments as XML from a web service, and also
 * handles closing the audio player, audio focus, the share button's visibility and a
 * once-per-second playback progress update. getCommentsData downloads the count into
 * commentsQuantity, and its listener, on success, calls getComments, which uses that count to size
 * the page it requests. Both steps take their ids from an Articulo, an ArticuloOpinion, or the
 * article wrapped inside an ArticuloParcial. The lateinit fields viewModel, audioManager and
 * shareFAB must be assigned before the methods that read them run, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
/*
 * Connects a detail screen's article list to a Media3 playback session. It builds a
 * MediaController for DetailPlaybackService in the background, turns articles into MediaItems and
 * mirrors every queue change into the view model. Article titles are how articles are matched to
 * queued media items. All player calls go through the nullable mediaController, so a queue
 * operation made before the controller connects changes only the view-model state.
 */
/*
 * Builds the article detail screen: onCreate wires the toolbar buttons, share button, app bar
 * listener and comments button, then mounts four Compose views (audio player, listen/favorite
 * tooltip, dialogs and comments sheet). All four read the same DetailActivityViewModel state flow
 * and send user actions back to it. Playback commands go to mediaController and are mirrored into
 * the view model so the player UI follows the real player. Audio focus is requested before every
 * play and given up on pause. The restored article list and current page must be in place before
 * the first icon update and before article titles are pushed into the view model.
 */
/*
 * Shows a set of articles in a pager fragment and adds two features on top: an expanding share
 * button and a queue of article audio for a media player. The share button is rebuilt by
 * setupShareFAB on first setup and on every configuration change. Its visibility, open state and
 * vertical offset are read from the old instance first and handed to the new one.
 * setupAudioPlaylist turns an article into an ArticuloAudio. When the player is open, it records
 * that audio in the view model's queue and adds it to the MediaController. onSaveInstanceState
 * writes the button, comment, depth and player fields into the bundle.
 */
/*
 * Shows a pageable set of articles and keeps the comments button, its count badge and the audio
 * player in step with the page in view. The static open overloads set the night mode, pack the
 * start page, section id and article reference into extras, and start the activity. The article
 * list itself is handed over through a companion field, not the intent. Page changes and button
 * refreshes arrive as LiveData from ViewModelOnPageChanged and are routed into onPageChanged and
 * changeIconStatus. setupCommentsCountBadge must run after showComments is assigned, because
 * changeIconStatus dereferences the badge with !! and attaches it to that button.
 */
package com.tallevel.noticiasplay.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.Xml
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.common.util.concurrent.ListenableFuture
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.FBHelper
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.conexion.CancellableRequest
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.Downloader
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.comentarios.NuevoComentarioFragment
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosCantidadContentHandler
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosContentHandler
import com.tallevel.noticiasplay.core.presentation.components.CoreAlertDialog
import com.tallevel.noticiasplay.core.presentation.components.FontSizeDialog
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.detail.presentation.audio.DetailPlayerEvent
import com.tallevel.noticiasplay.detail.presentation.audio.components.DetailAudioPlayer
import com.tallevel.noticiasplay.detail.presentation.audio.components.FavoriteToolTip
import com.tallevel.noticiasplay.detail.presentation.comments.CommentsAction
import com.tallevel.noticiasplay.detail.presentation.comments.models.toCommentUi
import com.tallevel.noticiasplay.detail.presentation.comments.screens.CommentsBottomSheet
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.fragments.PagerDetailFragment
import com.tallevel.noticiasplay.interfaces.SwitchViewListener
import com.tallevel.noticiasplay.objects.Action
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.utilities.isOpen
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import com.tallevel.noticiasplay.views.ExpandingFAB
import java.io.Serializable
import java.util.Locale
import kotlin.math.hypot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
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
         * Held statically, so only the list from the latest list-based open call is kept, shared
         * by every instance for the life of the process.
         */
        private var listData: List<ArticuloBase>? = null

        private fun setListData(lstNotas: List<ArticuloBase>) {
            listData = lstNotas
        }

        /**
         * The start page is the first index whose id matches the article's. For ids [5, 8, 9] and
         * article 8 the page is 1; a null or absent article gives 0.
         */
        fun open(
            lstNotas: List<ArticuloBase>,
            articulo: ArticuloBase?,
            ctx: Context,
            idSeccion: Int,
            tipoArticulo: Byte,
            requestTrial: Boolean
        ) {
            // The night mode is set before the activity starts so that it comes up with the stored
            // theme.
            AppCompatDelegate.setDefaultNightMode(
                if (Prefs.getNightMode(ctx)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            var currentPage = 0
            for (i in lstNotas.indices) {
                if (articulo != null && lstNotas[i].id == articulo.id) {
                    currentPage = i
                    break
                }
            }
            val intent = Intent(ctx, DetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("keyCurrentPage", currentPage)
            bundle.putInt("idSeccion", idSeccion)
            bundle.putByte("tipoArticulo", tipoArticulo)
            // Set de trial content id
            bundle.putString("trialContentId", if (requestTrial && articulo != null) articulo.id.toString() else null)
            setListData(lstNotas)
            intent.putExtras(bundle)
            // NEW_TASK lets ctx be a non-activity context such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }

        /**
         * The article must be Serializable or null, or the cast throws. Only the key returned by
         * ExtrasHandler travels in the extras, and articleId is added only for a non-null article.
         */
        fun open(articulo: ArticuloBase?, idSeccion: Int, ctx: Context) {
            AppCompatDelegate.setDefaultNightMode(
                if (Prefs.getNightMode(ctx)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            val intent = Intent(ctx, DetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("idSeccion", idSeccion)
            if (articulo != null) bundle.putInt("articleId", articulo.id)
            bundle.putString("articleKey", ExtrasHandler.save(articulo as Serializable?, DetailActivity::class.java.simpleName))
            intent.putExtras(bundle)
            ctx.startActivity(intent)
        }

        fun open(articulo: ArticuloBase?, idSeccion: Int, ctx: Context, intentFlags: Int) {
            AppCompatDelegate.setDefaultNightMode(
                if (Prefs.getNightMode(ctx)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            val intent = Intent(ctx, DetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("idSeccion", idSeccion)
            if (articulo != null) bundle.putInt("articleId", articulo.id)
            bundle.putString("articleKey", ExtrasHandler.save(articulo as Serializable?, DetailActivity::class.java.simpleName))
            intent.putExtras(bundle)
            // Assigning flags replaces any set earlier, so exactly intentFlags are used, with
            // nothing added.
            intent.flags = intentFlags
            ctx.startActivity(intent)
        }

        fun open(urlArticle: String?, idSeccion: Int, saveArt: Boolean, ctx: Context) {
            AppCompatDelegate.setDefaultNightMode(
                if (Prefs.getNightMode(ctx)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            // Puts extras straight on the intent with no Bundle, page index or article list; only
            // the section id and the URL travel.
            val intent = Intent(ctx, DetailActivity::class.java)
            intent.putExtra("idSeccion", idSeccion)
            intent.putExtra("urlArticle", urlArticle)
            ctx.startActivity(intent)
        }
    }
    /**
     * When this is 0 the comments button is hidden in onCreate.
     */
    private var totalComentarios = 0

    private var isPause = false
    /**
     * Holds the handles returned by Net.downloadXML, and each new request replaces the previous
     * handle.
     */
    private var cancellableRequestGetCommentsQuantity: CancellableRequest? = null
    private var cancellableRequestGetComments: CancellableRequest? = null


    internal lateinit var viewModel: DetailActivityViewModel

    internal var lstArticulos: List<ArticuloBase>? = null
    private var idSeccion = 0
    private var nombreSeccion: String? = null

    /**
     * Chooses the share actions in setupShareFAB. Type 2 keeps one action, type 1 keeps five, and
     * any other value keeps all six.
     */
    private var tipoArticulo: Byte = 0
    private lateinit var toolbar: Toolbar


    private lateinit var shareFAB: ExpandingFAB
    private var shareFABTranslation = 0f
    private var efabVisible = false


    /**
     * The comments button; being lateinit, every method that touches it, including the badge
     * setup, must run after it is assigned.
     */
    private lateinit var showComments: ImageButton
    /**
     * Created in setupCommentsCountBadge; changeIconStatus uses it with !!, so it must exist
     * before the first icon refresh.
     */
    private var commentsBadgeDrawable: BadgeDrawable? = null
    /**
     * Set when the badge is detached for an article with no comments; changeIconStatus reattaches
     * the badge whenever this is true and the article has comments.
     */
    private var commentsBadgeHidden = false
    internal var currentPage = 0

    private var mAlreadyLoaded = false
    private var maxDepthLevel = 0

    private var currentDepthLevel = 0
    private var cvCommentsBottomSheet: ComposeView? = null
    private lateinit var cvToolTip: ComposeView
    private var cvDetailDialog: ComposeView? = null
    private lateinit var cvAudioPlayer: ComposeView
    /**
     * Filled in by ComentariosCantidadContentHandler, and read by getComments through
     * totalComentarios, so the count request has to finish before the comments request is built.
     */
    private var commentsQuantity = ComentariosCantidad()

    // Once the comment count is downloaded, fetch the comments of the current article
    private var commentsQuantityListener: DownloadListener = object : DownloadListener {
        // Only a successful count download goes on to fetch the comments, for whatever article the
        // container shows at that moment; that may be null if no detail fragment is loaded.
        override fun onXMLReady(success: Boolean) {
            if (success) {
                getCurrentArticle()?.let { getComments(it) }
            }
        }

        override fun onImagesReady() {}
    }
    private var comments: MutableList<Comentario> = mutableListOf()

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
    /**
     * Last value sent to menuListener, so the listener only hears real changes; starting at false
     * means the first fully expanded offset reports true.
     */
    private var lastVisibility = false
    /**
     * Starts true. onConfigurationChanged overwrites it from the live button so that setup can
     * reopen the rebuilt button in the same state.
     */
    private var efabOpen = true

    /**
     * Opens a nested article list one level deeper. For example, at level 0 the new pager gets
     * depth 1 and the tag PagerDetailFragment.TAG + "1". It is added to the back stack, so Back
     * returns to the previous level. When offline it only logs and nothing opens.
     */
    fun openOnTop(lstArtParciales: List<ArticuloBase>?, index: Int, idPortada: Int, currentDepthLevel: Int) {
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
                        // A failed download shows the download error and closes the screen, as a
                        // failed partial article does in DetailFragment.
                        if (success != true) {
                            Downloader.onError(act)
                            act.finish()
                        } else if (Utilities.isActivityAlive(act)) {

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
            } else Utilities.showCustomToast(getString(R.string.msg_no_conexion), Utils.LENGTH_SHORT, Utils.TOAST_CENTER, context)
        }
    }

    private var trialContentId: String? = null
    /**
     * Copies the launch data from the view model into fields, then either restores the saved UI
     * state or picks the first screen.
     */
    private fun restoreData(savedInstanceState: Bundle?, context: Context) {
        val url = viewModel.urlArticulo
        val art = viewModel.articulo
        lstArticulos = viewModel.lstArticulos
        idSeccion = viewModel.idSeccion ?: 0
        tipoArticulo = viewModel.tipoArticulo ?: 0
        trialContentId = viewModel.trialContentId

        // Falls back to 0 here, but a saved state bundle later overrides this page.
        currentPage = viewModel.currentPage ?: 0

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
                if(art.tipo == 1 && art is Articulo) setupAudioPlaylist(art)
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
    /**
     * When true, the next onPageChanged call consumes the flag and returns early, skipping the
     * icon, page and audio updates for that one callback.
     */
    private var configChanged = false

    /**
     * Activity-scoped view model obtained lazily through the viewModels delegate, separate from
     * DetailActivityViewModel.
     */
    private val viewModelOnPageChanged: ViewModelOnPageChanged by viewModels()
    /**
     * Stays 0 until either the day/night toggle sets it to 1 or the first icon update runs, and the
     * icon update in onCreate only happens while it is 0.
     */
    private var counter = 0

    private lateinit var audio: ArticuloAudio
    /**
     * Internal so code outside the class can reach the controller; the audio focus listener plays
     * and pauses through it.
     */
    internal var mediaController: MediaController? = null

    private lateinit var audioManager: AudioManager
    private lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener

    internal fun getCommentsData(article: ArticuloBase) {
        // If the article matches none of the branches, or an ArticuloParcial wraps some other
        // type, url stays empty and is still passed to Net.downloadXML.
        var url = ""

        when (article) {
            is Articulo -> {
                var urlWS =
                    Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                // For example, a base URL "B/" with plaza 5, id 42, producto 3 and tipo 1 gives
                // "B/TotalComentarios?plaza=5&idelemento=42&elementosXpag=0&idproducto=3&tipoelemento=1".
                url = "${urlWS}TotalComentarios" +
                        "?plaza=" + article.idPlaza +
                        "&idelemento=" + article.id +
                        "&elementosXpag=0" +
                        "&idproducto=" + article.idProducto +
                        "&tipoelemento=" + article.tipoElemento
            }
            is ArticuloOpinion -> {
                var urlWS =
                    Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                url = "${urlWS}TotalComentarios" +
                        "?plaza=" + article.idPlaza +
                        "&idelemento=" + article.id +
                        "&elementosXpag=0" +
                        "&idproducto=" + article.idProducto +
                        "&tipoelemento=" + article.tipoElemento
            }
            is ArticuloParcial -> {
                // The wrapped article is tested against both types in two separate ifs, and the
                // same query is built from its fields.
                val parcial = article.articulo
                if (parcial is Articulo) {
                    var urlWS =
                        Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                    url = "${urlWS}TotalComentarios" +
                            "?plaza=" + parcial.idPlaza +
                            "&idelemento=" + parcial.id +
                            "&elementosXpag=0" +
                            "&idproducto=" + parcial.idProducto +
                            "&tipoelemento=" + parcial.tipoElemento
                }

                if (parcial is ArticuloOpinion) {
                    var urlWS =
                        Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                    url = "${urlWS}TotalComentarios" +
                            "?plaza=" + parcial.idPlaza +
                            "&idelemento=" + parcial.id +
                            "&elementosXpag=0" +
                            "&idproducto=" + parcial.idProducto +
                            "&tipoelemento=" + parcial.tipoElemento
                }
            }
        }

        cancellableRequestGetCommentsQuantity = Net.downloadXML(url, Xml.Encoding.UTF_8,
            ComentariosCantidadContentHandler(commentsQuantity), commentsQuantityListener
        )
    }

    private fun getComments(article: ArticuloBase) {
        // Each branch leaves the URL ending in "&elementosXpag=", and the page size is appended
        // after the when, so the parameter order differs from the count request.
        val url = StringBuilder()

        when (article) {
            is Articulo -> {
                var urlWS =
                    Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                url.append(
                    "${urlWS}Comentarios?plaza=" + article.idPlaza + "&idproducto=" +
                            article.idProducto + "&tipoelemento=" + article.tipoElemento + "&idelemento=" + article.id + "&pagina=1" +
                            "&elementosXpag="
                )
            }
            is ArticuloOpinion -> {
                var urlWS =
                    Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                url.append(
                    "${urlWS}Comentarios?plaza=" + article.idPlaza + "&idproducto=" +
                            article.idProducto + "&tipoelemento=" + article.tipoElemento + "&idelemento=" + article.id + "&pagina=1" +
                            "&elementosXpag="
                )
            }
            is ArticuloParcial -> {
                val parcial = article.articulo
                if (parcial is Articulo) {
                    var urlWS =
                        Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                    url.append(
                        "${urlWS}Comentarios?plaza=" + parcial.idPlaza + "&idproducto=" +
                                parcial.idProducto + "&tipoelemento=" + parcial.tipoElemento + "&idelemento=" + parcial.id + "&pagina=1" +
                                "&elementosXpag="
                    )
                }

                if (parcial is ArticuloOpinion) {
                    var urlWS =
                        Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)
                    url.append(
                        "${urlWS}Comentarios?plaza=" + parcial.idPlaza + "&idproducto=" +
                                parcial.idProducto + "&tipoelemento=" + parcial.tipoElemento + "&idelemento=" + parcial.id + "&pagina=1" +
                                "&elementosXpag="
                    )
                }
            }
        }

        // Users of type 1 get every comment; the rest only the first 10.
        if (commentsQuantity.totalComentarios > 10 && Cierre.getCredentials(this).userType != 1) {
            // For example, with 25 comments a user whose type is not 1 gets "10" and the view
            // model is told to show only 10; a type 1 user gets "25"; a total of 7 gives "7" for
            // everyone.
            url.append("10")
            viewModel.showOnly10Comments()
        } else {
            url.append(commentsQuantity.totalComentarios)
        }

        // A new list is created so that this parse doesn't add to the comments of an earlier
        // request, and the new list is the one handed to ComentariosContentHandler.
        comments = mutableListOf()

        // The parsed comments end up in the comments list, and completion is reported to
        // commentsListener.
        cancellableRequestGetComments = Net.downloadXML(
            url.toString(), Xml.Encoding.UTF_8,
            ComentariosContentHandler(comments), commentsListener
        )
    }

    fun openComments() {
        viewModel.onCommentsAction(CommentsAction.ShowComments)
    }

    /**
     * The launched coroutines run after this method returns, so pausing, clearing and stopping the
     * controller and giving up audio focus all happen before the delayed togglePlayer. An open
     * list is closed first and given 400 ms, while otherwise the wait is 100 ms.
     */
    private fun closePlayer() {
        if (viewModel.state.value.isListOpen) {
            lifecycleScope.launch {
                viewModel.updateBottomPadding(false)
                viewModel.closeList()
                delay(400L)
                viewModel.togglePlayer()
                viewModel.resetArticleQueuedStates()
                // translationYBy moves relative to the current offset, so every close shifts the
                // button another 360 pixels down.
                shareFAB.animate().translationYBy(360f)
            }
        } else {
            lifecycleScope.launch {
                viewModel.updateBottomPadding(false)
                delay(100L)
                viewModel.togglePlayer()
                viewModel.resetArticleQueuedStates()
                shareFAB.animate().translationYBy(360f)
            }
        }
        viewModel.pause()
        mediaController?.clearMediaItems()
        mediaController?.stop()
        abandonAudioFocus()

        // The share button is made visible again right away if it was hidden, without waiting for
        // the coroutine.
        if (shareFAB.visibility == View.GONE) {
            toggleShareFabVisibility(true)
        }

    }

    private fun requestAudioFocus() {
        // Uses the AudioManager overload that takes a stream type, and asks for lasting focus on
        // the music stream.
        val result: Int = audioManager.requestAudioFocus(
            audioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        // Only the failed and granted results are logged, and any other result passes silently.
        when (result) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                Log.d("DetailActivity", "requestAudioFocus() Audio focus request failed")
            }
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                Log.d("DetailActivity", "requestAudioFocus() Audio focus granted")
            }
        }
    }

    private fun abandonAudioFocus() {
        // The same listener instance passed to requestAudioFocus must be given here, so that the
        // matching focus request is released.
        audioManager.abandonAudioFocus(audioFocusChangeListener)
    }

    private fun toggleShareFabVisibility(visible: Boolean) {
        if (visible) {
            shareFAB.visibility = View.VISIBLE
        } else {
            shareFAB.visibility = View.GONE
        }
    }

    /**
     * Integer division truncates, so for example 1999 ms becomes 1 and 999 ms becomes 0.
     */
    internal fun millisecondsToSeconds(millis: Long): Int {
        return (millis / 1000).toInt()
    }

    /**
     * The loop never ends by itself and stops only when lifecycleScope is cancelled, and each call
     * starts another loop that runs alongside any earlier one.
     */
    internal fun startUpdatingSliderPosition() {
        lifecycleScope.launch {
            while (true) {
                // With no media controller the position is reported as 0 seconds.
                viewModel.updateCurrentMediaProgress(
                    millisecondsToSeconds(
                        mediaController?.currentPosition ?: 0L
                    )
                )
                // Waits one second between updates, so the progress shown can lag behind playback
                // by up to a second.
                delay(1000L)
            }
        }
    }


    private fun initializeMediaController() {
        val sessionToken = SessionToken(applicationContext, ComponentName(applicationContext, DetailPlaybackService::class.java))
        val mediaControllerFuture: ListenableFuture<MediaController> =
            MediaController.Builder(applicationContext, sessionToken).buildAsync()
        // The callback runs on the main thread once the session connects. If get() fails,
        // mediaController stays null and no listener is attached.
        mediaControllerFuture.addListener({
            try {
                val controller = mediaControllerFuture.get()
                if (isDestroyed) {
                    controller.release()
                } else {
                    mediaController = controller
                }
            } catch (e: Exception) {
                Log.e("DetailActivity", "initializeMediaController() Background Playback Error: ${e.message}")
            }
            mediaController?.addListener(InitializeMediaControllerListener(this@DetailActivity))
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Appends only those articles whose titles are not already in the player. For example, with
     * list [A, B, C] and queue [B], only A and C are added, while queueAll is still called.
     */
    private fun addToQueue() {
        val currentQueueArticles: MutableList<ArticuloBase>? = lstArticulos?.toMutableList()
        val currentQueueCount = mediaController?.mediaItemCount ?: 0
        // Skip articles whose title is already in the player's queue
        for (i in 0..<currentQueueCount) {
            // At most one matching article is dropped for each queued item, so if the list holds
            // two articles with that title, one of them is still appended.
            if (currentQueueArticles?.map { it.titulo }?.contains(mediaController?.getMediaItemAt(i)?.mediaMetadata?.title) == true) {
                val item = currentQueueArticles.firstOrNull { it.titulo == mediaController?.getMediaItemAt(i)?.mediaMetadata?.title }
                item?.let {
                    currentQueueArticles.remove(it)
                }
            }
        }

        viewModel.queueAll()
        currentQueueArticles?.forEach { addToQueue(it) }
    }

    /**
     * Empties the player and resets the per-article queued flags, then reports an empty title with
     * zero duration to the view model.
     */
    private fun removeFromQueue() {
        mediaController?.clearMediaItems()
        viewModel.resetArticleQueuedStates()
        val currentUri = mediaController?.currentMediaItem?.mediaMetadata?.artworkUri?.toString() ?: ""
        viewModel.updateCurrentMediaItem("", 0, currentUri)
    }

    /**
     * Copies the shared fields into a new ArticuloAudio held in audio. The mp3Url is set only for
     * the three known subtypes; other types are logged and keep the default.
     */
    private fun addToQueue(article: ArticuloBase) {
        audio = ArticuloAudio()
        audio.titulo = article.titulo
        audio.tipo = article.tipo
        audio.tipowss = article.tipowss
        audio.fechaPub = article.fechaPub
        audio.categoria = article.categoria
        audio.resumen = article.resumen
        audio.infostatsFechapub = article.infostatsFechapub
        audio.infostatsIdfp = article.infostatsIdfp
        audio.id = article.id
        audio.idProducto = article.idProducto
        audio.urlCanonica = article.urlCanonica
        audio.cxSiteIndex = article.cxSiteIndex
        audio.imagenUrl = article.imagenUrl

        if (article is Articulo) {
            audio.mp3Url = article.mp3Url
        } else if (article is ArticuloRel) {
            audio.mp3Url = article.mp3Url
        } else if (article is ArticuloOpinion) {
            audio.mp3Url = article.mp3Url
        } else {
            Log.e("DetailActivity", "addToQueue() Tipo:${article.tipo}, desconocido para configurar mp3Url.")
        }

        viewModel.appendToQueue(audio)
        // The title set here is what both queue methods later match on.
        val mediaItem: MediaItem = MediaItem.Builder().
        setUri(audio.mp3Url)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(audio.titulo)
                    .setArtworkUri(audio.imagenUrl?.let { Uri.parse(it) })
                    .build()
            )
            .build()

        mediaController?.addMediaItem(mediaItem)
    }

    /**
     * Removes the first queued item whose title equals that of lstArticulos[index], then pushes
     * the now-current item's title, duration and artwork to the view model.
     */
    private fun removeFromQueue(index: Int) {
        for (i in 0..<(mediaController?.mediaItemCount ?: 0)) {
            if (mediaController?.getMediaItemAt(i)?.mediaMetadata?.title == lstArticulos!![index].titulo) {
                mediaController?.removeMediaItem(i)
                break
            }
        }

        viewModel.updatePlayIndex(mediaController?.currentMediaItemIndex ?: 0)

        if (mediaController?.mediaItemCount == 0) {
            val currentUri = mediaController?.currentMediaItem?.mediaMetadata?.artworkUri?.toString() ?: ""
            viewModel.updateCurrentMediaItem("", 0, currentUri)
        } else {
            val newTitle =  mediaController?.currentMediaItem?.mediaMetadata?.title.toString()
            val newDuration = millisecondsToSeconds(mediaController?.duration ?: 0L)
            val newUri = mediaController?.currentMediaItem?.mediaMetadata?.artworkUri?.toString() ?: ""
            viewModel.updateCurrentMediaItem(newTitle, newDuration, newUri)
        }

        // After a single removal the section is no longer fully queued, so a set section flag is
        // flipped off.
        if (viewModel.state.value.isSectionQueued) {
            viewModel.toggleSectionQueuedState()
        }
    }

    /**
     * Runs the base handling first, then lets the view model react.
     */
    override fun onCredentialsUpdated() {
        super.onCredentialsUpdated()
        viewModel.onCredentialsUpdated()
    }


    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content now draws behind the system bars, which is why the insets listener at the end of
        // onCreate pads the toolbar and share button.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(0))
        setContentView(R.layout.activity_detail)
        val rootView = findViewById<View>(android.R.id.content)
        // viewModel is lateinit, so it must be assigned before setSpeeds and the listeners below use
        // it.
        initViewModel()
        initAudioManager()
        restoreData(savedInstanceState, baseContext)
        initializeMediaController()
        // Only on first creation; after a recreation, for example the one caused by a night mode
        // change, the share button is not collapsed again.
        if (savedInstanceState == null) {
            // Collapse the share button shortly after the screen first opens
            CoroutineScope(Dispatchers.Main).launch {
                delay(2000L)
                // The coroutine runs two seconds later and is not tied to a view, so it checks that
                // shareFAB was actually assigned before touching it.
                if (this@DetailActivity::shareFAB.isInitialized) {
                    shareFAB.close(false)
                }
            }
        }
        val dataManager = Utils.getDataManager(this)
        // The config value is parsed with 1 passed as the fallback argument.
        maxDepthLevel = Utilities.coarseInt(dataManager.getConfig(Config.VAL_DETAIL_MAX_DEPTH_LEVEL), 1)
        val speedsConfig = dataManager.getConfig(Config.VELOCIDADES_REPRODUCCION)
        // The config holds speeds separated by "|", for example "0.75|1|1.5" becomes [0.75, 1.0,
        // 1.5]; a null or blank value leaves the view model's speeds unchanged, and a non-numeric
        // entry makes toFloat throw.
        if (!speedsConfig.isNullOrBlank()) {
            viewModel.speeds = speedsConfig.split("|").map { it.toFloat() }.toTypedArray()
        }
        toolbar = findViewById(R.id.detail_toolbar)
        appBarDetail = findViewById(R.id.detail_appbar)
        setSupportActionBar(toolbar)
        // Empties the title so the support action bar shows no text over the custom toolbar.
        title = ""
        setupShareFAB()
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        // Toolbar buttons only react when fully opaque, so a dimmed button behaves as disabled.
        findViewById<View>(R.id.font_size).setOnClickListener { view ->
            if (view.alpha == 1.0f) {
                viewModel.showFontSizeDialog()
            }
        }
        findViewById<View>(R.id.day_night).setOnClickListener { view ->
            if (view.alpha == 1.0f) {
                // Setting counter here keeps the first icon update block in onCreate from running for
                // this instance.
                counter = 1
                circleReveal(findViewById(R.id.main_content))
                // Flips the stored preference and applies the matching global mode: a stored false
                // leads to MODE_NIGHT_YES and stores true.
                val nightMode = Prefs.getNightMode(this)
                Prefs.setNightMode(this, !nightMode)
                AppCompatDelegate.setDefaultNightMode(
                    if (!nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                )
            }
        }
        (findViewById<View>(R.id.detail_appbar) as AppBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                // The menu counts as visible only while the app bar is fully expanded
                val visible = verticalOffset == 0
                val listener = menuListener
                if (listener != null && lastVisibility != visible) {
                    lastVisibility = visible
                    listener.onMenuVisibilityChanged(visible)
                }
            }
        )
        showComments = findViewById(R.id.show_comments)
        // Uses totalComentarios as it stands at this point in onCreate.
        showComments.visibility = if (totalComentarios == 0) View.GONE else View.VISIBLE
        showComments.setOnClickListener { view ->
            if (view.alpha == 1.0f) {
                // The flag defaults to "0", so the first tap shows the warning dialog; accepting it
                // saves "1", and later taps open comments directly.
                if (Utils.getDataManager(this).getConfig(Config.ALLOW_VIEW_COMMENTS, "0") == "1") {
                    openComments()
                } else {
                    viewModel.showCommentsPermissionDialog()
                }
            }
        }
        setupCommentsCountBadge()
        val articles = lstArticulos
        if (articles != null && counter == 0 && articles.isNotEmpty()) {
            // Clamps the page to the last article, for example currentPage 5 with 3 articles uses
            // index 2; the empty case is already excluded above.
            val page = if (currentPage < articles.size) currentPage else articles.size - 1
            if (page >= 0) {
                changeIconStatus(articles[page])
                counter++
            }
        }
        // Keeps the app bar alpha in step with the view model; lifecycleScope cancels the collection
        // when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.state.collect { state ->
                appBarDetail?.alpha = state.toolbarAlpha
            }
        }
        // Toolbar buttons are enabled only when getStatusNav returns 1.
        enableButtonsActionBar(CierreApp.getStatusNav(this) == 1)
        viewModelEnabledViewPagerObserver()
        // Articles with a null title are sent as empty strings, so the list keeps one entry per
        // article.
        viewModel.updateArticles(lstArticulos?.map { it.titulo ?: "" } ?: emptyList())
        viewModel.updateSectionTitle(nombreSeccion)

        cvAudioPlayer = rootView.findViewById(R.id.cv_audio_player)
        cvAudioPlayer.setContent {
            // The width class is passed on so the player can adapt its layout to the window width.
            val windowSizeClass = calculateWindowSizeClass(this@DetailActivity)
            val state by viewModel.state.collectAsState()
            // The flags are worked out from the controller: for item index 1 of 3, both previous (1 >
            // 0) and next (2 < 3) are true; with no controller every flag is false and the count is
            // 0.
            DetailAudioPlayer(
                windowSizeClass.widthSizeClass,
                state,
                (mediaController?.currentMediaItemIndex ?: 0) > 0,
                (mediaController?.let { it.currentMediaItemIndex + 1 } ?: 0) < (mediaController?.mediaItemCount ?: 0),
                (mediaController?.mediaItemCount ?: 0) > 0,
                mediaController?.mediaItemCount ?: 0,
                { event: DetailPlayerEvent ->
                    when (event) {
                        DetailPlayerEvent.ChangeSpeed -> {
                            // changePlaybackSpeed returns the next speed from the configured list, which
                            // is applied to the controller.
                            mediaController?.setPlaybackSpeed(viewModel.changePlaybackSpeed())
                        }
                        DetailPlayerEvent.ClickArticleInList -> Unit
                        DetailPlayerEvent.ClosePlayer -> closePlayer()
                        is DetailPlayerEvent.Error -> Unit
                        // Pauses the player before updating UI state and releasing focus, so nothing
                        // keeps playing after focus is given up.
                        DetailPlayerEvent.Pause -> {
                            mediaController?.pause()
                            viewModel.pause()
                            abandonAudioFocus()
                        }
                        // Focus is requested before play so that playback starts with audio focus held.
                        DetailPlayerEvent.Play -> {
                            requestAudioFocus()
                            mediaController?.play()
                            viewModel.resume()
                        }
                        // The controller moves first and the view model then records the move; playback
                        // resumes after focus is requested.
                        DetailPlayerEvent.PlayNext -> {
                            mediaController?.seekToNext()
                            viewModel.playNext()
                            requestAudioFocus()
                            mediaController?.play()
                        }
                        DetailPlayerEvent.PlayPrevious -> {
                            mediaController?.seekToPrevious()
                            viewModel.playPrevious()
                        }
                        is DetailPlayerEvent.QueueArticle -> {
                            // The article's queued flag decides whether it is removed or added, and the
                            // flag is toggled afterwards in both cases before playback resumes.
                            if (state.articleQueuedStates[event.index]) {
                                removeFromQueue(event.index)
                            } else if (!lstArticulos.isNullOrEmpty()) {
                                addToQueue(lstArticulos!![event.index])
                            }
                            viewModel.toggleArticleQueuedState(event.index)
                            requestAudioFocus()
                            mediaController?.play()
                        }
                        DetailPlayerEvent.QueueSection -> {
                            // Removing the section only calls removeFromQueue; toggling the section flag
                            // and starting playback happen only on the adding path.
                            if (state.isSectionQueued) {
                                removeFromQueue()
                            } else {
                                addToQueue()
                                viewModel.toggleSectionQueuedState()
                                requestAudioFocus()
                                mediaController?.play()
                            }
                        }
                        is DetailPlayerEvent.Seek -> {
                            // The event position is in seconds and seekTo expects milliseconds, so 12
                            // becomes 12000.
                            mediaController?.seekTo(secondsToMilliseconds(event.position))
                            requestAudioFocus()
                            mediaController?.play()
                            viewModel.resume()
                        }
                        // toggleList returns the new list state; the share button is shown only while
                        // the list is closed.
                        DetailPlayerEvent.ToggleList -> toggleShareFabVisibility(!viewModel.toggleList())
                    }
                },
                { size: IntSize -> viewModel.setPlayerHeight(size.height) }
            )
        }

        cvToolTip = rootView.findViewById(R.id.cv_tooltip)
        cvToolTip.setContent {
            val state by viewModel.state.collectAsState()
            // The article is re-read only when currentPage changes, and getOrNull gives null for an
            // index outside the list.
            val currentArticle by remember(currentPage) {
                mutableStateOf(lstArticulos?.getOrNull(currentPage))
            }
            // Only the three article types carry an mp3Url; any other type gives null, so no tooltip
            // is drawn.
            val mp3Url by remember(currentArticle) {
                mutableStateOf(
                    when (currentArticle) {
                        is Articulo -> (currentArticle as Articulo).mp3Url
                        is ArticuloRel -> (currentArticle as ArticuloRel).mp3Url
                        is ArticuloOpinion -> (currentArticle as ArticuloOpinion).mp3Url
                        else -> null
                    }
                )
            }
            if (!mp3Url.isNullOrEmpty()) {
                FavoriteToolTip(
                    state.favoriteIconState,
                    state.shouldShowTooltip,
                    state.toolbarAlpha,
                    {
                        // Taps only work with a fully opaque toolbar; otherwise a warning is logged and
                        // nothing happens.
                        if (state.toolbarAlpha == 1.0f) {
                            // With the player open, the button toggles the current opinion columnist as a
                            // favorite; with it closed, the same button opens the player.
                            if (viewModel.state.value.isPlayerOpen) {
                                val article = lstArticulos?.get(currentPage)
                                if (article is ArticuloOpinion) {
                                    if (article.idEditorialista in viewModel.state.value.favoriteEditorIds) {
                                        viewModel.triggerRemoveFavoriteColumn(article.idEditorialista!!)
                                    } else {
                                        val idEditorialista = article.idEditorialista
                                        if (idEditorialista != null) {
                                            viewModel.triggerSaveFavoriteColumn(idEditorialista)
                                        }
                                    }
                                }
                            } else {
                                // toIntOrNull yields null for a missing or non-numeric config, and then
                                // the favorite icon is left unchanged.
                                val opinionSectionId = DataBaseManager(this).getConfig(Config.ID_PORTADA_OPINION).toIntOrNull()
                                if (opinionSectionId != null && idSeccion == opinionSectionId) {
                                    viewModel.updateFavoriteIconState(AudioIconState.NOT_FAVORITE)
                                }
                                // The playlist is built from the current article before prepare and play,
                                // so the controller has items to start.
                                viewModel.updateBottomPadding(true)
                                viewModel.togglePlayer()
                                setupAudioPlaylist(getCurrentArticle() as ArticuloBase)
                                requestAudioFocus()
                                mediaController?.prepare()
                                mediaController?.play()
                                viewModel.setIsPlayingTo(true)
                                // Moves a visible share button up 360 pixels.
                                if (shareFAB.visibility == View.VISIBLE) {
                                    shareFAB.animate().translationYBy(-360.0f)
                                }
                            }
                        } else {
                            Log.w("DetailActivity", "Audio available only when open")
                        }
                    },
                    { viewModel.saveTooltipPreference(false) }
                )
            }
        }

        cvDetailDialog = rootView.findViewById(R.id.cv_detail_dialog)
        cvDetailDialog?.setContent {
            val state by viewModel.state.collectAsState()
            // After saving the size, a pager fragment reloads its adapter while a single detail
            // fragment only updates its text size.
            if (state.showFontSizeDialog) {
                FontSizeDialog(
                    initialFontSize = Prefs.getFontSize(this),
                    onApply = { size: Float ->
                        Prefs.setFontSize(this, size)
                        viewModel.hideFontSizeDialog()
                        when (val fragment = supportFragmentManager.findFragmentById(R.id.detail_container)) {
                            is PagerDetailFragment -> fragment.reloadAdapter()
                            is DetailFragment -> fragment.updateFontSize(size)
                        }
                    },
                    onCancel = { viewModel.hideFontSizeDialog() }
                )
            }
            // Accepting saves the permission flag that the comments button checks and then asks the
            // view model to show the comments.
            if (state.showCommentsPermissionDialog) {
                CoreAlertDialog(
                    null,
                    Utilities.fromHtml(Utils.getDataManager(this).getConfig(Config.WARNING_MESSAGE_COMMENTS)).toString(),
                    stringResource(R.string.btn_cancelar).uppercase(Locale.ROOT),
                    stringResource(R.string.btn_aceptar).uppercase(Locale.ROOT),
                    {},
                    { viewModel.hideCommentsPermissionDialog() },
                    {
                        viewModel.hideCommentsPermissionDialog()
                        Utils.getDataManager(this).saveConfig(Config.ALLOW_VIEW_COMMENTS, "1", true)
                        viewModel.onCommentsAction(CommentsAction.ShowComments)
                    },
                    Modifier,
                    false,
                    false,
                    false
                )
            }
        }

        cvCommentsBottomSheet = findViewById(R.id.cv_comments_bottom_sheet)
        cvCommentsBottomSheet?.setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            // Keyed on showComments, so comments are fetched each time the sheet becomes visible, not
            // on every recomposition.
            LaunchedEffect(state.showComments) {
                if (state.showComments) {
                    getCurrentArticle()?.let { getCommentsData(it) }
                }
            }
            if (state.showComments) {
                CommentsBottomSheet(
                    viewModel.sheetState,
                    state.comments,
                    state.commentsRefreshing,
                    state.commentsLoading,
                    state.showOnly10Comments,
                    { action: CommentsAction ->
                        viewModel.onCommentsAction(action)
                        when (action) {
                            // Plaza and element type come from the opinion article when the current
                            // article is one; otherwise from the regular article. A partial article
                            // comments on the article it wraps, as getCommentsData does.
                            CommentsAction.ClickNewComment -> {
                                val article = getCurrentArticle().let { if (it is ArticuloParcial) it.articulo else it }
                                val plaza: String
                                val tipoElemento: String
                                if (article is ArticuloOpinion) {
                                    plaza = article.idPlaza.toString()
                                    tipoElemento = article.tipoElemento.toString()
                                } else {
                                    val articulo = article as Articulo
                                    plaza = articulo.idPlaza.toString()
                                    tipoElemento = articulo.tipoElemento.toString()
                                }
                                val transaction = supportFragmentManager.beginTransaction()
                                val fragment = NuevoComentarioFragment()
                                val bundle = Bundle()
                                // These string keys are the arguments passed to NuevoComentarioFragment,
                                // which is shown as a dialog fragment.
                                bundle.putString("TIPO_ELEMENTO", tipoElemento)
                                bundle.putString("PLAZA", plaza)
                                bundle.putString("ID_PRODUCTO", article!!.idProducto.toString())
                                bundle.putString("ID_ELEMENTO", article.id.toString())
                                fragment.arguments = bundle
                                fragment.show(transaction, "NuevoComentarioFragment")
                            }
                            is CommentsAction.CloseCommentsSheet -> Unit
                            CommentsAction.PullToRefresh -> getCurrentArticle()?.let { getCommentsData(it) }
                            is CommentsAction.ReportComment -> {
                                // Finds the comment whose consecutivo matches the reported index; first
                                // throws NoSuchElementException if none matches.
                                val comentario = comments.first { it.consecutivo == action.comment.index }
                                val bundle = Bundle()
                                bundle.putSerializable("comentario", comentario)
                                startActivity(Intent(this, ReportCommentActivity::class.java).putExtras(bundle))
                            }
                            is CommentsAction.ShareComment -> {
                                val article = getCurrentArticle()
                                val comentario = comments.first { it.consecutivo == action.comment.index }
                                // The article's share content is extended with the comment, formatted as
                                // "\"text\" - name", plus its tipoWSS value.
                                val shareContent = Utils.getShareContent(this, article as ArticuloBase)
                                shareContent.putString("SHARE_TIPOWSS", comentario.tipoWSS)
                                shareContent.putString("COMENTARIO", "\"" + comentario.comentario + "\" - " + comentario.nombre)
                                Share.getInstance(Utils.getShareConfigs(this), Utils.getShareKeys(this)).share(
                                    this,
                                    shareContent,
                                    0,
                                    { module ->
                                        Utils.sendInfostats(
                                            this,
                                            Utils.getSharedModule(module),
                                            article.infostatsIdfp,
                                            article.infostatsFechapub,
                                            false,
                                            null
                                        )
                                    },
                                    null,
                                    Share.OnCompleteShare { }
                                )
                            }
                            is CommentsAction.ShowComments -> Unit
                        }
                    }
                )
            }
        }

        // Edge to edge drawing means the toolbar takes the top, left and right system bar insets and
        // the share button the bottom; returning windowInsets unchanged lets child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val detailToolbar = v.findViewById<Toolbar>(R.id.detail_toolbar)
            detailToolbar.updatePadding(left = insets.left, top = insets.top, right = insets.right)
            shareFAB.updatePadding(bottom = insets.bottom)
            windowInsets
        }
    }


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
            putInt(KEY_CURRENT_PAGE, currentPage)
        }

        // The activity's keys are written before the superclass saves its own state.
        super.onSaveInstanceState(outState)
    }

    private fun onPageChanged(articulo: ArticuloBase?, position: Int) {
        // The queue is cleared before the configChanged check, so audio from the previous page
        // stops even when the rest of the update is skipped.
        mediaController?.clearMediaItems()

        if (configChanged) {
            configChanged = false
            return
        }
        // Icons are refreshed from getCurrentArticle, not from the articulo argument.
        changeIconStatus(getCurrentArticle())

        currentPage = position
        viewModel.currentPage = (position)

        // agrega a la cola el audio correspondiente
        if (articulo is Articulo) {
            setupAudioPlaylist(articulo)
        } else if (articulo is ArticuloOpinion) {
            setupAudioPlaylist(articulo)
        } else if (articulo is ArticuloRel) {
            setupAudioPlaylist(articulo)
        } else if (articulo is ArticuloPersonalize) {
            // A personalized entry wraps another article; the inner one is queued, and nothing is
            // queued when it is null.
            val articuloPersonalizado = articulo.articulo
            if (articuloPersonalizado != null) {
                setupAudioPlaylist(articuloPersonalizado)
            }
        }

        // Solo reproducir si hay audios en la cola
        if ((mediaController?.mediaItemCount ?: 0) > 0) {
            mediaController?.play()
        }


        viewModel.resume()

        // Only opinion pieces with the player open get a new favorite icon, chosen by whether
        // idEditorialista is in favoriteEditorIds; otherwise the icon keeps its earlier state.
        if (articulo is ArticuloOpinion) {
            if (viewModel.state.value.isPlayerOpen) {
                if (articulo.idEditorialista in viewModel.state.value.favoriteEditorIds) {
                    viewModel.updateFavoriteIconState(AudioIconState.FAVORITE)
                } else {
                    viewModel.updateFavoriteIconState(AudioIconState.NOT_FAVORITE)
                }
            }
        }
    }

    private fun setupCommentsCountBadge() {
        commentsBadgeDrawable = BadgeDrawable.create(this)
        // Material badges show counts above the maximum as "99+"; the badge starts hidden and
        // empty until changeIconStatus sets a number.
        commentsBadgeDrawable!!.setMaxNumber(99)
        commentsBadgeDrawable!!.setBadgeGravity(BadgeDrawable.TOP_END)
        commentsBadgeDrawable!!.isVisible = false
        commentsBadgeDrawable!!.clearNumber()
        commentsBadgeDrawable!!.backgroundColor = ResourcesCompat.getColor(
            resources,
            R.color.colorPrimary, null)

        // Attaching waits for the first global layout because the badge is placed from the
        // button's bounds; the listener removes itself, so this attach happens only once.
        val observer = showComments.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                BadgeUtils.attachBadgeDrawable(commentsBadgeDrawable!!, showComments)
                showComments.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Called both from page changes and from the onUpdateButtons observer; the work is posted to
     * the UI thread because it changes views.
     */
    private fun changeIconStatus(articulo: ArticuloBase?) {
        runOnUiThread {
            val manager = Utils.getDataManager(this)
            // hasAudio stays null for a null article, so the hasAudio == false checks below only
            // hide audio when the length check actually ran and failed. An unparsable config value
            // counts as 0.
            val hasAudio = if (articulo != null) Utils.enableAudioByTextLength(articulo, Utilities.coarseInt(manager.getConfig(Config.VAL_ENABLE_AUDIO_CHARS), 0)) else null
            // Non-numeric or missing counts become 0, for example "12" gives 12 and "abc" gives 0.
            val result = articulo?.totalComentarios?.toIntOrNull() ?: 0

            if (result > 0) {
                if (commentsBadgeHidden) {
                    BadgeUtils.attachBadgeDrawable(commentsBadgeDrawable!!, showComments)
                }
                commentsBadgeDrawable?.number = result
                commentsBadgeDrawable?.isVisible = true
            } else {
                commentsBadgeHidden = true
                BadgeUtils.detachBadgeDrawable(commentsBadgeDrawable!!, showComments)
            }

            // Articles that are not open keep the button visible but dim it to a third of full
            // opacity.
            showComments.alpha = if (articulo != null && articulo.isOpen(this)) 1.0f else 0.33f

            // Each subtype sets the button visibility from its own count. It hides the favorite
            // icon when there is no mp3Url, when idSeccion is -1 or when the text is too short.
            // This block only ever sets the icon to INVISIBLE.
            when (articulo) {
                is Articulo -> {
                    totalComentarios = Utilities.coarseInt(articulo.totalComentarios, 0)
                    if ((Utilities.isNullorEmpty(articulo.mp3Url)) || idSeccion == -1 || (hasAudio == false)) {
                        // Quiere decir que no encuentra un audio para esta nota, o no se este disponible, en este caso se ocualtan los botones
                        viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                    }
                    showComments.visibility = if (totalComentarios == 0) View.GONE else View.VISIBLE
                }

                is ArticuloOpinion -> {
                    totalComentarios = Utilities.coarseInt(articulo.totalComentarios, 0)
                    showComments.visibility = if (totalComentarios == 0) View.GONE else View.VISIBLE

                    if (Utilities.isNullorEmpty(articulo.mp3Url) || idSeccion == -1 || (hasAudio == false)) {
                        viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                    }
                }

                is ArticuloRel -> {
                    // Related articles never show the comments button, whatever their count.
                    showComments.visibility = View.GONE
                    if (Utilities.isNullorEmpty(articulo.mp3Url) || idSeccion == -1 || (hasAudio == false)) {
                        viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                    }
                }

                is ArticuloPersonalize -> {
                    if (articulo.articulo is Articulo) {
                        // The comment count is read from the wrapper, while mp3Url comes from the
                        // wrapped Articulo.
                        totalComentarios = Utilities.coarseInt(articulo.totalComentarios, 0)
                        if (Utilities.isNullorEmpty((articulo.articulo as Articulo).mp3Url) || idSeccion == -1 || (hasAudio == false)) {
                            viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                        }

                        showComments.visibility = if (totalComentarios == 0) View.GONE else View.VISIBLE
                    } else {
                        viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                        showComments.visibility = View.GONE
                    }
                }

                else -> {
                    // Null articles and any other subtype hide both the favorite icon and the
                    // comments button.
                    viewModel.updateFavoriteIconState(AudioIconState.INVISIBLE)
                    showComments.visibility = View.GONE
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.hideKeyboard(this)
    }

    override fun getCloseBehavior(): CloseBehavior {
        return CloseBehavior.build(2).enableFragmentNotifications("DetailActivity")
    }

    override fun onContentStatusUpdated(contentId: String?, statusOpen: Boolean) {

        val currentArticle = getCurrentArticle()
        // Only reacts when contentId matches the current article's id as a string; updates for
        // other content are ignored.
        if ((currentArticle != null) && (contentId != null) && (currentArticle.id.toString() == contentId)) {
            // Action bar buttons are enabled only when the content is open and getStatusNav
            // returns 1; paging follows statusOpen alone.
            enableButtonsActionBar(if (statusOpen) CierreApp.getStatusNav(this) == 1 else false)
            viewModelOnPageChanged.setEnabledViewPager(statusOpen)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("DetailActivity", "onActivityResult() requestCode:$requestCode|resultCode:$resultCode")
        // Share gets the result first, and its answer is only logged; FBHelper always receives the
        // result as well, then the superclass.
        if (Share.onActivityResult(requestCode, resultCode, data)){
            Log.i("DetailActivity", "onActivityResult() Share.onActivityResult() requestCode:$requestCode|resultCode:$resultCode")
        }
        FBHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Observa los cambios de página y las actualizaciones de botones del ViewModel.
     */
    private fun viewModelEnabledViewPagerObserver() {

        // Both observers are bound to this activity's lifecycle, so they stop delivering once it
        // is destroyed.
        viewModelOnPageChanged.onPageChanged().observe(this) { page ->
            onPageChanged(page.articuloBase, page.index)
        }

        viewModelOnPageChanged.onUpdateButtons().observe(this) {
            changeIconStatus(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("DetailActivity", "onDestroy()")
        // Uses the same simple-name key that the single-article open overloads pass to
        // ExtrasHandler.save.
        ExtrasHandler.clear(javaClass.simpleName)
        mediaController?.release()
        abandonAudioFocus()
    }

    private fun secondsToMilliseconds(seconds: Float): Long {
        // Truncates toward zero, for example 1.5f gives 1500 and 0.0009f gives 0.
        return (seconds * 1000).toLong()
    }
}
