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

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.media3.session.MediaController
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.FBHelper
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.utilities.isOpen
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import java.io.Serializable

class DetailActivity : CierreActivity() {

    /**
     * The comments button; being lateinit, every method that touches it, including the badge
     * setup, must run after it is assigned.
     */
    private lateinit var showComments: ImageButton
    private var idSeccion = 0
    private var tipoArticulo: Byte = 0
    /**
     * When true, the next onPageChanged call consumes the flag and returns early, skipping the
     * icon, page and audio updates for that one callback.
     */
    private var configChanged = false
    private var totalComentarios = 0
    /**
     * Set when the badge is detached for an article with no comments; changeIconStatus reattaches
     * the badge whenever this is true and the article has comments.
     */
    private var commentsBadgeHidden = false
    private val viewModelOnPageChanged: ViewModelOnPageChanged by viewModels()
    lateinit var viewModel: DetailActivityViewModel
    /**
     * Created in setupCommentsCountBadge; changeIconStatus uses it with !!, so it must exist
     * before the first icon refresh.
     */
    private var commentsBadgeDrawable: BadgeDrawable? = null
    /**
     * Media3 controller whose queue holds the audio for the page in view; every use here is
     * null-safe, and it is released in onDestroy.
     */
    var mediaController: MediaController? = null
    /**
     * Index of the page in view, mirrored into viewModel.currentPage so both hold the same value.
     */
    var currentPage = 0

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

    companion object {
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
}
