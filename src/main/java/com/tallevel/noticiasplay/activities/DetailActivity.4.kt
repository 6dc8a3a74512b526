/*
 * Builds the article detail screen: onCreate wires the toolbar buttons, share button, app bar
 * listener and comments button, then mounts four Compose views (audio player, listen/favorite
 * tooltip, dialogs and comments sheet). All four read the same DetailActivityViewModel state flow
 * and send user actions back to it. Playback commands go to mediaController and are mirrored into
 * the view model so the player UI follows the real player. Audio focus is requested before every
 * play and given up on pause. The restored article list and current page must be in place before
 * the first icon update and before article titles are pushed into the view model.
 */
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.session.MediaController
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.NuevoComentarioFragment
import com.tallevel.noticiasplay.core.presentation.components.CoreAlertDialog
import com.tallevel.noticiasplay.core.presentation.components.FontSizeDialog
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.detail.presentation.audio.DetailPlayerEvent
import com.tallevel.noticiasplay.detail.presentation.audio.components.DetailAudioPlayer
import com.tallevel.noticiasplay.detail.presentation.audio.components.FavoriteToolTip
import com.tallevel.noticiasplay.detail.presentation.comments.CommentsAction
import com.tallevel.noticiasplay.detail.presentation.comments.screens.CommentsBottomSheet
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.fragments.PagerDetailFragment
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.views.ExpandingFAB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Fields here are shared between click listeners and Compose lambdas created in onCreate, so their
 * values are read when an event fires, not when the listener is set up.
 */
class DetailActivity : CierreActivity() {
   private var appBarDetail: AppBarLayout? = null
   /**
    * Stays 0 until either the day/night toggle sets it to 1 or the first icon update runs, and the
    * icon update in onCreate only happens while it is 0.
    */
   private var counter = 0
   /**
    * Index into lstArticulos of the article on screen; the tooltip keys its remembered article on
    * it, and onCreate clamps it when it is past the end of the list.
    */
   var currentPage = 0
   private lateinit var cvAudioPlayer: ComposeView
   private var cvCommentsBottomSheet: ComposeView? = null
   private var cvDetailDialog: ComposeView? = null
   private lateinit var cvToolTip: ComposeView
   private var idSeccion = 0
   /**
    * Last value sent to menuListener, so the listener only hears real changes; starting at false
    * means the first fully expanded offset reports true.
    */
   private var lastVisibility = false
   var lstArticulos: List<ArticuloBase>? = null
   private var maxDepthLevel = 0
   var mediaController: MediaController? = null
   private var menuListener: ActionBar.OnMenuVisibilityListener? = null
   private var nombreSeccion: String? = null
   private lateinit var shareFAB: ExpandingFAB
   private lateinit var showComments: ImageButton
   private lateinit var toolbar: Toolbar
   /**
    * When this is 0 the comments button is hidden in onCreate.
    */
   private var totalComentarios = 0
   private lateinit var viewModel: DetailActivityViewModel
   private var comments: List<Comentario> = ArrayList()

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
         viewModel.setSpeeds(speedsConfig.split("|").map { it.toFloat() }.toTypedArray())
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
               fontSize = Prefs.getFontSize(this),
               onFontSizeChange = { size: Float ->
                  Prefs.setFontSize(this, size)
                  viewModel.hideFontSizeDialog()
                  when (val fragment = supportFragmentManager.findFragmentById(R.id.detail_container)) {
                     is PagerDetailFragment -> fragment.reloadAdapter()
                     is DetailFragment -> fragment.updateFontSize(size)
                  }
               },
               onDismiss = { viewModel.hideFontSizeDialog() }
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
               getCommentsData(getCurrentArticle())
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
                     // article is one; otherwise from the regular article.
                     CommentsAction.ClickNewComment -> {
                        val article = lstArticulos?.getOrNull(currentPage)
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
                     CommentsAction.PullToRefresh -> getCommentsData(getCurrentArticle())
                     is CommentsAction.ReportComment -> {
                        // Finds the comment whose consecutivo matches the reported index; first
                        // throws NoSuchElementException if none matches.
                        val comentario = getComments().first { it.consecutivo == action.comment.index }
                        val bundle = Bundle()
                        bundle.putSerializable("comentario", comentario)
                        startActivity(Intent(this, ReportCommentActivity::class.java).putExtras(bundle))
                     }
                     is CommentsAction.ShareComment -> {
                        val article = getCurrentArticle()
                        val comentario = getComments().first { it.consecutivo == action.comment.index }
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
}
