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
package com.tallevel.noticiasplay.activities

import android.media.AudioManager
import android.util.Xml
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.media3.session.MediaController
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.conexion.CancellableRequest
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosCantidadContentHandler
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosContentHandler
import com.tallevel.noticiasplay.detail.presentation.comments.CommentsAction
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.views.ExpandingFAB
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DetailActivity : CierreActivity() {

    internal lateinit var viewModel: DetailActivityViewModel

    private lateinit var audioManager: AudioManager
    private lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener
    /**
     * Holds the handles returned by Net.downloadXML, and each new request replaces the previous
     * handle.
     */
    private var cancellableRequestGetCommentsQuantity: CancellableRequest? = null
    private var cancellableRequestGetComments: CancellableRequest? = null
    /**
     * Filled in by ComentariosCantidadContentHandler, and read by getComments through
     * totalComentarios, so the count request has to finish before the comments request is built.
     */
    private var commentsQuantity = ComentariosCantidad()
    private var comments: MutableList<Comentario> = mutableListOf()

    internal var mediaController: MediaController? = null

    private lateinit var shareFAB: ExpandingFAB

    /**
     * Links the two downloads: a failed count download (success false) ends the chain, and no
     * comments are requested. The article is read again through getCurrentArticle instead of being
     * passed on from getCommentsData.
     */
    private var commentsQuantityListener: DownloadListener = object : DownloadListener {
        override fun onXMLReady(success: Boolean) {
            if (success) {
                getComments(getCurrentArticle())
            }
        }

        override fun onImagesReady() {
        }
    }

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
}
