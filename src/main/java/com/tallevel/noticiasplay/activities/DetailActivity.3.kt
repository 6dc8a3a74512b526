/*
 * Connects a detail screen's article list to a Media3 playback session. It builds a
 * MediaController for DetailPlaybackService in the background, turns articles into MediaItems and
 * mirrors every queue change into the view model. Article titles are how articles are matched to
 * queued media items. All player calls go through the nullable mediaController, so a queue
 * operation made before the controller connects changes only the view-model state.
 */
package com.tallevel.noticiasplay.activities

import android.content.ComponentName
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailActivity : CierreActivity() {
	lateinit var viewModel: DetailActivityViewModel

	private lateinit var audio: ArticuloAudio
	var mediaController: MediaController? = null
	/**
	 * Source list for both the bulk add and the index-based single removal.
	 */
	var lstArticulos: List<ArticuloBase>? = null

	private fun initializeMediaController() {
		val sessionToken = SessionToken(applicationContext, ComponentName(applicationContext, DetailPlaybackService::class.java))
		val mediaControllerFuture: ListenableFuture<MediaController> =
			MediaController.Builder(applicationContext, sessionToken).buildAsync()
		// get() blocks until the session connects, so it runs on the IO dispatcher. If it fails,
		// mediaController stays null and no listener is attached.
		CoroutineScope(Dispatchers.IO).launch {
			try {
				mediaController = mediaControllerFuture.get()
			} catch (e: Exception) {
				Log.e("DetailActivity", "initializeMediaController() Background Playback Error: ${e.message}")
			}
			mediaController?.addListener(InitializeMediaControllerListener(this@DetailActivity))
		}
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
		for (i in 0..<mediaController?.mediaItemCount!!) {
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
}
