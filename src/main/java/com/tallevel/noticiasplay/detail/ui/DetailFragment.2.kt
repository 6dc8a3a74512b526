/*
 * A paywalled article detail screen, built on CierreFragment, that keeps its behaviour in listener
 * fields and shares mutable state among them. Taps on related items open video, a gallery, audio
 * or a web view depending on the item's tipo. A comment-count download fills comentariosCantidad,
 * and commentsListener then downloads the first page of comments into listComentarios and shows or
 * hides the comment area. Scroll, app-bar and paywall callbacks together drive userScroll,
 * disableSwipeWhenClosed and disableLeftRight, which decide whether horizontal paging is still
 * allowed.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.GalleryActivity
import com.tallevel.noticiasplay.activities.MediaActivity
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentariosAgregar
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosContentHandler
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.NestedScrollableHost
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The fragment is also a DownloadListener, so it passes itself to Net.downloadXML as the receiver
 * of the comment-list download.
 */
class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {
	//region globals

	companion object {
		private const val TAG = "DetailFragment"
	}

	/**
	 * These three limits are the starting values for maxCharsComment, maxCharsName and
	 * maxCharsLocation: 500, 50 and 20 characters.
	 */
	private val DEFAULT_MAX_CHARS_COMMENT = 500
	private val DEFAULT_MAX_CHARS_COMMENT_NAME = 50
	private val DEFAULT_MAX_CHARS_COMMENT_LOCATION = 20

	/**
	 * This is the article on screen. ocListener reads its free and registration flags, and the
	 * audio branch plays it rather than the tapped item.
	 */
	private var articulo: ArticuloBase? = null
	/**
	 * Every listener that locks or rechecks paging resets this flag to false.
	 */
	private var userScroll = false
	/**
	 * activityViewModels makes these instances shared with the host activity and with every
	 * fragment that asks for the same types.
	 */
	private val viewModelOnPageChanged: ViewModelOnPageChanged by activityViewModels()
	private val detailActivityViewModel : DetailActivityViewModel by activityViewModels()
	private var allowComments = ""

	// Retraso configurable; si el valor no es numérico se usan 10 segundos
	private val putEventoDelayMs: Long by lazy {
		// Because this uses requireContext, the first read must happen while the fragment is
		// attached. A configured value of "2500" gives 2500 ms.
		Utils.getDataManager(requireContext()).getConfig(Config.PUT_EVENTO_DETALLE_DELAY_MS).toLongOrNull() ?: 10000L
	}
	/**
	 * This is set to true only by checkCierreByScrollListener once the scroll check has run.
	 */
	private var disableLeftRight = false

	//endregion

	//region onClick
	private val ocListener = View.OnClickListener { v: View ->
		try {
			// A view whose tag is missing or not an ArticuloBase makes this cast throw, and the
			// catch below logs the error.
			val a: ArticuloBase = v.tag as ArticuloBase
			// Codes 2, 3, 4 and 7 open the matching viewer. Any other code only logs the error.
			when (a.tipo) {
				2 -> {
					MediaActivity.openVideo(
						context, (a as ArticuloVideo).video
					)
				}
				3 -> {
					GalleryActivity.open(
						v.context, a as Galeria, 0, false, false
					)
				}
				4 ->  {
					// This plays the fragment's own article, not the tapped item a.
					this@DetailFragment.articulo?.let { Utils.openAudio( requireContext(), it ) };
				}
				7 -> {
					// isFree holds the clicked URL after addUrlParams has processed it, and both
					// branches pass it as the first argument.
					val isFree = Utilities.addUrlParams(
							v.context, (a as ArticuloWeb).clickUrl!!)
					// && binds tighter than ||, so this reads (registered && isLibreReg) ||
					// isLibre || navigation status "1". The two branches differ only in the fourth
					// argument, true or false.
					if (CloseBehavior.isRegistered(this@DetailFragment.getContext())&&articulo!!.isLibreReg() || articulo!!.isLibre() || CierreApp.getStatusNavegacion() == "1" ) {
						WebviewActivity.openExpContentWeb(
								isFree,
								v.context,
								a.getTitulo(),
								true,
								Utils.getDataManager(v.context).getConfig(Config.VAL_OPEN_BROWSER),
								java.lang.String.valueOf(a.getId())
						)
					} else {
						WebviewActivity.openExpContentWeb(
								isFree,
								v.context,
								a.getTitulo(),
								false,
								Utils.getDataManager(v.context).getConfig(Config.VAL_OPEN_BROWSER),
								java.lang.String.valueOf(a.getId())
						)
					}

				}
				else -> {
					Log.e(
						TAG,
						"ocListener tipo desconocido: " + a.tipo
					)
				}
			}
		} catch (e: Exception) {
			Log.e(
				TAG,
				"Exception ocListener: " + e.message
			)
		}
	}
	//endregion

	//region onItemClickListener
	private val onItemClickListener =
		RielAdapter.OnItemClickListener { _: Context?, list: MutableList<ArticuloBase>?, selectedPosition: Int, scroll: Int ->
			val activity = activity
			// Only a DetailActivity host opens the list. depthLevel is passed along so the new
			// screen knows how deeply it is nested.
			if (activity is DetailActivity) {
				activity.openOnTop(
					list,
					selectedPosition,
					scroll,
					depthLevel
				)
			}
		}
	//endregion

	//region commentsListener
	private var comentariosCantidad: ComentariosCantidad? = null
	val listComentarios: MutableList<Comentario> = ArrayList()
	/**
	 * This runs after the comment-count download, which must already have filled
	 * comentariosCantidad; if it is null, only the buttons are updated.
	 */
	private val commentsListener = object : DownloadListener {
		override fun onXMLReady(success: Boolean) {
			val a: ArticuloBase? = getArticulo()
			// For article types other than Articulo and ArticuloOpinion these stay empty, so the
			// query sends plaza= and tipoelemento= with no value.
			var plaza = ""
			var tipoElemento = ""
			if (a is Articulo) {
				plaza = a.getIdPlaza().toString()
				tipoElemento = a.getTipoElemento().toString()
			} else if (a is ArticuloOpinion) {
				plaza = a.getIdPlaza().toString()
				tipoElemento = a.getTipoElemento().toString()
			}
			val v = getView()
			if (success && v != null) {
				if (a != null) {
					comentariosCantidad?.let { cc ->
						a.setTotalComentarios( if (cc.totalComentarios > 0) cc.totalComentarios.toString() else "" );

						val c = v!!.context
						// This always requests page 1 with 10 comments per page.
						val url =  "${Utils.getDataManager(c).getConfig(Config.URL_WS_COMENTARIOS)}Comentarios?plaza=${plaza}&idproducto=${a.idProducto}&tipoelemento=${tipoElemento}&idelemento=${a.id}&pagina=1&elementosXpag=10";

						Log.i(TAG, "Comentarios: $url")
						// Clearing the list first keeps comments from an earlier load from mixing
						// with the new page.
						listComentarios.clear()
						Net.downloadXML(
							url, Xml.Encoding.UTF_8,
							ComentariosContentHandler(listComentarios), this@DetailFragment
						)

						val llComment: View? = v.findViewById(R.id.container_write_comment)
						llComment?.apply {
							// Both the write box and the comment list follow isAreaHabilitada
							// together.
							this.visibility = if (cc.isAreaHabilitada)  View.VISIBLE else View.GONE;
							v.findViewById<View>(R.id.container_comentarios).visibility =
								if (cc.isAreaHabilitada) View.VISIBLE else View.GONE;
						}
					}
				}
				// This runs on every successful callback with a live view, even when no article is
				// set.
				updateActivityButtons(a)
			}
		}
		override fun onImagesReady() {}
	}
	//endregion

	//region insertarComentarioListener
	internal var maxCharsComment = DEFAULT_MAX_CHARS_COMMENT

	/**
	 * This depends on comentariosAgregar being assigned before the post completes, because every
	 * read uses !!.
	 */
	private val insertarComentarioListener: DownloadListener = object : DownloadListener {
		override fun onXMLReady(success: Boolean) {
			val v = getView()
			var error = ""
			if (v != null) {
				val c = v.context
				// Success needs both a successful download and the estatus "1".
				if (success && "1" == comentariosAgregar!!.estatus) {
					Utilities.showCustomToast( "Comentario enviado", Toast.LENGTH_SHORT, Utils.TOAST_BOTTOM, c )
				}
				else {
					error = "Error al enviar comentario, por favor intenta más tarde."
				}
				// vetado takes priority over palabrotas, and either one replaces the generic
				// error. So a post with estatus "1" and a non-empty palabrotas shows the short
				// success toast and then the long centred one.
				if( !Utilities.isNullorEmpty(comentariosAgregar!!.vetado) )
					error = comentariosAgregar!!.vetado;
				else if( !Utilities.isNullorEmpty(comentariosAgregar!!.palabrotas) )
					error = comentariosAgregar!!.palabrotas;

				if( !Utilities.isNullorEmpty(error) )
					Utilities.showCustomToast(error, Toast.LENGTH_LONG, Utils.TOAST_CENTER, c )
			}
		}

		override fun onImagesReady() {
		}
	};

	private var maxCharsName = DEFAULT_MAX_CHARS_COMMENT_NAME
	private var maxCharsLocation = DEFAULT_MAX_CHARS_COMMENT_LOCATION
	private var comentariosAgregar: ComentariosAgregar? = null

	//endregion

	private val ocListenerCheckbox: View.OnClickListener = View.OnClickListener { v: View ->
		Prefs.setCheckUserComments(v.context, chkSaveUser.isChecked)
		chkSaveUser.isChecked = chkSaveUser.isChecked
		// An empty name is never stored. When the box is unchecked, an empty string overwrites the
		// saved name.
		if (!Utilities.isNullorEmpty(etNombre.text.toString()))
			Prefs.setUserComments(
				v.context,
				if (chkSaveUser.isChecked) etNombre.text.toString() else ""
			)
	}

	//region opcListener
	private val opcListener = object : ViewPager2.OnPageChangeCallback() {
		override fun onPageScrolled(
			position: Int,
			positionOffset: Float,
			positionOffsetPixels: Int
		) {

		}
		override fun onPageSelected(position: Int) {
			setPagerImagePosition(position);
			val v = getView()
			val a: ArticuloBase? = getArticulo()
			// Because of the parentheses, an Articulo needs a live view, but an ArticuloOpinion is
			// updated even when getView() is null.
			if ( (v != null && a is Articulo) || a is ArticuloOpinion) {
				updatePrimePosition(a, position, true);
			}
		}

		override fun onPageScrollStateChanged(state: Int) {
		}
	}

	//endregion

	//region trialListener
	private val trialListener: TrialManager.TrialListener = object : TrialManager.TrialListener {
		override fun onTrialResponseReady(
			contentId: String,
			trialAction: Int,
			trialResponse: Int
		) {
			Log.i(
				TAG, "trialUpdated() contentId:" + contentId + ", trialAction:" + trialAction + ", trialStatus:" + trialResponse
			)
			// A trialResponse of 1 switches to the main dispatcher before showing the result.
			// Otherwise, a trialAction of 1 only logs that the limit was reached.
			if (trialResponse == 1) {
				CoroutineScope(Dispatchers.Main).launch { showTrialResponse( this@DetailFragment ) }
			} else if (trialAction == 1) {
				Log.e(
					TAG, "Ha alcanzado el numero máximo de articulos de prueba para usuario registrado."
				)					
			}
			
		}
	}
	//endregion

	//region checkCierreByScrollListener
	var checkCierreByScrollListener = CustomCoordinatorLayout.CheckCierreByScrollListener{
		// This records the article id for the paywall check, locks left/right paging and then
		// unregisters itself, so it fires once. ccl must already be set.
		Log.w(TAG, "checkCierreByScrollListener showCierreIfScroll() => checkCierre()")				
		articulo?.let { Log.i(TAG, "Articulo Id: " + it.id) ;
									setArticuloId(it.id);
		} ?: Log.e(TAG, "Articulo es null")
		disableLeftRight = true
		userScroll = false
		this.ccl!!.setCheckCierreByScrollListener(null)
	}
	//endregion


	//region disableSwipeIfCierreListener
	private var disableSwipeWhenClosed = false
	/**
	 * Each call re-installs the scroll-change handler on the nested scroll view and records the
	 * swipe state.
	 */
	private val disableSwipeIfCierreListener = CierreFragment.DisableSwipeIfCierre { swipe ->
		this.view?.findViewById<NestedScrollView>(R.id.nestedscroll)
			?.let {
				it.setOnScrollChangeListener { nsv: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->  handleScrollChange( this@DetailFragment, nsv, scrollX, scrollY, oldScrollX, oldScrollY ) }
			}
		Log.w(TAG, "disableSwipeWhenClosed ? : $swipe")
		disableSwipeWhenClosed = swipe
		// true turns off horizontal scrolling in NestedScrollableHost and clears userScroll; false
		// turns it back on.
		if (swipe) {
			NestedScrollableHost.setAllowHorizontalScroll(false)
			userScroll = false
		} else {
			NestedScrollableHost.setAllowHorizontalScroll(true)
		}
	}
	//endregion

	private val appBarOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { _: AppBarLayout?, verticalOffset: Int ->
		if (abs( verticalOffset ) > 50 && !disableSwipeWhenClosed) {
			disableSwipeWhenClosed = true
			userScroll = false
		}
	};

	/**
	 * This is only read when forwarded to openOnTop.
	 */
	private var depthLevel = 0

	/**
	 * These are lateinit, so a checkbox click before they are bound throws.
	 */
	private lateinit var chkSaveUser: CheckBox
	private lateinit var etNombre: EditText

	private var ccl: CustomCoordinatorLayout? = null

	//region overscrollObserver
	var overScroll = 0
	/**
	 * The latest overscroll value sets the height of the detail_lyt_air spacer; a value of 120
	 * makes it 120 px tall.
	 */
	private val overscrollObserver = Observer { overscroll: Int ->
		overScroll = overscroll
		this.view?.findViewById<View>(R.id.detail_lyt_air)?.let {
			val layoutParams: ViewGroup.LayoutParams = it.layoutParams
			layoutParams.height = overscroll
			// Changing layoutParams alone does not re-measure the view, so requestLayout is needed
			// for the new height to appear.
			it.requestLayout()
		}
	}
	//endregion

}
