/*
 * Shows an article's detail screen with its reader comments: a comment form, a list of up to ten
 * comments, and share and report actions on each one. setupComentarios wires the form and then
 * calls getComentarios, which asks a web service for the comment data and sends the result to
 * commentsListener. setComentarios turns listComentarios into item views and maps each click back
 * to an index in that list. enviarComentario posts a new comment only when a subscriber id exists,
 * and sends the reply to insertarComentarioListener. onDestroyView tears down ad and WebView
 * children before the view hierarchy is released.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputLayout
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentarioAgregadoContentHandler
import com.tallevel.noticiasplay.comentarios.ComentariosAgregar
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosCantidadContentHandler
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Job

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    /**
     * Comments read by setComentarios and by its click listener; item views find their entry by
     * the index stored in their tags, so this list must not be reordered while those views are
     * shown.
     */
    private lateinit var listComentarios: MutableList<Comentario>
    private lateinit var insertarComentarioListener: DownloadListener
    private lateinit var commentsListener: DownloadListener
    private lateinit var etNombre: EditText
    private lateinit var etCorreo: EditText
    private lateinit var etLocalidad: EditText
    private lateinit var etComentario: EditText
    private lateinit var chkSaveUser: CheckBox
    private lateinit var ocListenerCheckbox: View.OnClickListener
    /**
     * Limits used by setupComentarios. The name and location limits become length filters when
     * setupComentarios runs, so they must be set before it; with the default 0 those fields would
     * accept no text.
     */
    private var maxCharsComment = 0
    private var maxCharsName = 0
    private var maxCharsLocation = 0
    /**
     * Result holders that the XML content handlers fill in. A fresh instance is made for every
     * request, so each reply fills its own object.
     */
    private var comentariosCantidad: ComentariosCantidad? = null
    private var comentariosAgregar: ComentariosAgregar? = null
    /**
     * Cancelled in onDestroy if it is still running.
     */
    private var putEventoJob: Job? = null

    override fun onDestroyView() {
        view?.let { v ->
            v.findViewWithTag<View>("adnexus")?.let {
                val tmp = it.parent as ViewGroup
                AdvertisementNexus.destroyNexus(tmp)
            }
        }
        val indexes: MutableList<Int> = ArrayList()
        val tmp = view?.findViewById<ViewGroup>(R.id.detail_lyt_articleContainer)
        tmp?.let {
            // First pass only records WebView positions, because removing children inside this
            // loop would shift childCount and skip views.
            for (i in 0 until it.childCount) {
                if (it.getChildAt(i) is WebView) {
                    indexes.add(i)
                }
            }
        }
        // Se eliminan de atras hacia adelante para que los indices restantes sigan siendo validos
        indexes.asReversed().forEach { index: Int ->
            val view = tmp?.getChildAt(index)
            Log.d(TAG, "remove $view")
            tmp?.removeViewAt(index)
            Log.d(TAG, "destroy $view")
            (view as? WebView)?.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "Se cancela put evento")
        // Only an active job is cancelled; a null, finished or already cancelled job is left
        // alone.
        if (putEventoJob != null && putEventoJob!!.isActive) {
            putEventoJob?.cancel()
        }
    }

    private fun restoreScrollPosition(nsv: NestedScrollView) {
        nsv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val scrollY = this@DetailFragment.requireArguments().getInt(Constantes.KEY_STATE_SCROLL_Y, 0)
                // Runs before every frame until the saved offset fits within the scroll view's
                // height. Example: saved 1500 with height 1000 sets scrollY now and keeps
                // listening; once height reaches 2000, the key is dropped, the listener removes
                // itself and the scroll is applied 100 ms later.
                if (scrollY < nsv.height) {
                    this@DetailFragment.requireArguments().remove(Constantes.KEY_STATE_SCROLL_Y)
                    nsv.viewTreeObserver.removeOnPreDrawListener(this)
                    nsv.postDelayed({ nsv.scrollY = scrollY }, 100)
                } else {
                    nsv.scrollY = scrollY
                }
                // Returning true lets every frame draw, whichever branch ran.
                return true
            }
        })
    }

    private fun enviarComentario() {
        // Only a logged-in subscriber can post. Anyone else gets a toast and the paywall web view,
        // and no request is made.
        if (!Utilities.isNullorEmpty(Cierre.getIdSuscriptor())) {
            comentariosAgregar = ComentariosAgregar()
            val plaza: String
            val tipoElemento: String
            val articulo1 = articulo
            if (articulo1 is ArticuloOpinion) {
                plaza = articulo1.idPlaza.toString()
                tipoElemento = articulo1.tipoElemento.toString()
            } else {
                // Any article that is not an ArticuloOpinion is cast to Articulo, so another
                // ArticuloBase subtype here would throw ClassCastException.
                val articuloNoticia = articulo1 as Articulo
                plaza = articuloNoticia.idPlaza.toString()
                tipoElemento = articuloNoticia.tipoElemento.toString()
            }
            val nombre = etNombre.text.toString()
            val correo = etCorreo.text.toString()
            val localidad = etLocalidad.text.toString()
            val comentario = etComentario.text.toString()
            // Net.buildContentValues takes its arguments as alternating key and value pairs.
            // titularNombre falls back to the account name when the holder name is null or empty.
            val params = Net.buildContentValues(
                "nombre", nombre,
                "email", correo,
                "localidad", localidad,
                "comentario", comentario,
                "idproducto", articulo1.idProducto.toString(),
                "plaza", plaza,
                "idelemento", articulo1.id.toString(),
                "tipoElemento", tipoElemento,
                "usuario", Cierre.getNombreCuenta(),
                "titularId", Cierre.getIdSuscriptor(),
                "titularNombre", if (!Utilities.isNullorEmpty(Cierre.getTitularNombre())) Cierre.getTitularNombre() else Cierre.getNombreCuenta(),
                "idapp", requireActivity().getString(R.string.idgrupo),
                "fpcuenta", Utilities.getReffpUser(requireActivity())
            )
            // ComentarioAgregadoContentHandler fills comentariosAgregar from the XML reply, and
            // insertarComentarioListener is told when the download ends.
            Net.downloadXML(
                Utils.getDataManager(requireActivity()).getConfig(Config.URL_WS_REG_COMENTARIOS) + "InsertaComentarios2020",
                Xml.Encoding.UTF_8, ComentarioAgregadoContentHandler(
                    comentariosAgregar!!
                ), params, null, insertarComentarioListener
            )
            // The form is reset as soon as the request is sent, without waiting for the reply, so
            // the typed text is gone even if the post fails.
            cleanCommentsEditTexts(requireActivity())
        } else {
            val string = resources.getString(R.string.msg_comentario_suscriptor)
            Utilities.showCustomToast(string, Utils.LENGTH_SHORT, Utils.TOAST_CENTER, requireActivity())
            CierreApp.mostrarWebViewCierre(requireActivity(), false, false)
        }
    }

    private fun cleanCommentsEditTexts(c: Context) {
        etCorreo.setText("")
        // The name is not blanked. It goes back to the saved user name, or to empty if none is
        // stored.
        etNombre.setText(if (Utilities.isNullorEmpty(Prefs.getUserComments(c))) "" else Prefs.getUserComments(c))
        etLocalidad.setText("")
        etComentario.setText("")
    }

    private fun compartirComentario(context: Context, comentario: Comentario) {
        val a = articulo as ArticuloBase
        val content = Utils.getShareContent(context, a)
        content.putString("SHARE_TIPOWSS", comentario.tipoWSS)
        // Puts the comment in quotes and adds the author. Example: comentario Hola and nombre Ana
        // give "Hola" - Ana.
        content.putString("COMENTARIO", "\"" + comentario.comentario + "\" - " + comentario.nombre)
        Share.getInstance(Utils.getShareConfigs(context), Utils.getShareKeys(context))
            .share(requireActivity(), content, 0, { share ->
                view?.let {
                    Utils.sendInfostats(
                        it.context,
                        Utils.getSharedModule(share),
                        a.infostatsIdfp,
                        a.infostatsFechapub,
                        false,
                        null
                    )
                }
            }, null, null)
    }

    private fun setComentarios(mainView: View, container: LinearLayout) {
        container.removeAllViews()
        val context = container.context
        val size = Prefs.getFontSize(context)
        var tamanio = listComentarios.size
        // At most ten comments are shown. Example: 25 comments give ten items numbered 1 to 10.
        if (tamanio > 10) tamanio = 10

        //Anadir vistas
        val inflater = LayoutInflater.from(context)
        val listener = View.OnClickListener { v ->
            val position = v.tag as Int
            // Both report controls go to reportaComentario. Any other tagged control shares the
            // comment, but only if its index is still inside the list.
            if (v.id == R.id.btnReportaComentario || v.id == R.id.tvReportarComentario) {
                Log.i(TAG, "btnReportaComentario")
                reportaComentario(listComentarios[position])
            } else if (position < listComentarios.size) {
                compartirComentario(v.context, listComentarios[position])
            }
        }
        // The index i is stored as each control's tag, so the single listener above can serve
        // every item.
        for (i in 0 until tamanio) {
            val comentario = listComentarios[i]
            val itemView = inflater.inflate(R.layout.item_comentario, container, false)
            //Comentario cometario
            setText(itemView.findViewById<TextView>(R.id.tvComentarioTexto), cleanNewLines(comentario.comentario), size)
            //Comentario usuario
            setText(itemView.findViewById<TextView>(R.id.tvComentariosUsuario), cleanNewLines(comentario.nombre), size)
            //Posicion
            setText(itemView.findViewById<TextView>(R.id.tvComentarioPosicion), (i + 1).toString(), size)

            // Compartir y reportar comentario
            itemView.findViewById<View>(R.id.tvComentarioCompartir).tag = i
            itemView.findViewById<View>(R.id.tvComentarioCompartir).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.btnComentarioCompartir).tag = i
            itemView.findViewById<View>(R.id.btnComentarioCompartir).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.btnReportaComentario).tag = i
            itemView.findViewById<View>(R.id.btnReportaComentario).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.tvReportarComentario).tag = i
            itemView.findViewById<View>(R.id.tvReportarComentario).setOnClickListener(listener)
            container.addView(itemView)
        }

        //Anadir eventos
        mainView.findViewById<View>(R.id.btnMostrarComentarios).setOnClickListener(this)

        //Cargar vistas
        container.visibility = View.VISIBLE
    }

    private fun cleanNewLines(text: String?): String {
        //Limiar saltos de linea al inicio y al final del comentario
        var text = text
        if (text != null) {
            // Trimming removes every leading and trailing character up to and including space,
            // which covers newlines, tabs and other control characters.
            text = text.trim { it <= ' ' } //Eliminar saltos vacios del inicio y el fin
            // Each run of two newline characters becomes one space. A single newline is kept.
            text = text.replace("\\n\\n".toRegex(), " ") // Remplazar 2 saltos por un espacio
        } else {
            // A null comment or name is shown as a single space.
            text = " "
        }
        return text
    }

    private fun setupComentarios(view: View, articulo: ArticuloBase) {
        var labelCaracteres = Utils.getDataManager(requireContext())
            .getConfig(Config.LABEL_MAX_CHARS_COMMENTS)
        // An empty remote label falls back to the bundled string resource.
        if (labelCaracteres.isEmpty()) {
            labelCaracteres = getString(R.string.comments_max_chars)
        }
        etNombre = view.findViewById(R.id.etNombre)
        etNombre.setText(if (Utilities.isNullorEmpty(Prefs.getUserComments(requireActivity()))) "" else Prefs.getUserComments(view.context))
        etNombre.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsName))
        etCorreo = view.findViewById(R.id.etEmail)
        etLocalidad = view.findViewById(R.id.etLocalidad)
        etLocalidad.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsLocation))
        etComentario = view.findViewById(R.id.etComentarios)
        view.findViewById<TextInputLayout>(R.id.tilMaxChars).isErrorEnabled = true
        etComentario.isLongClickable = false
        // The comment field has no length filter. It can go past the limit, and the counter shows
        // how far over it is.
        etComentario.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Sin accion antes del cambio
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sin accion durante el cambio
            }

            override fun afterTextChanged(s: Editable?) {
                // Actualiza los caracteres restantes del comentario
                val restantes = maxCharsComment - (s?.length ?: 0)
                view.findViewById<TextView>(R.id.tvMaxChar).text = restantes.toString()
                view.findViewById<TextInputLayout>(R.id.tilMaxChars).error =
                    if (restantes < 0) labelCaracteres else null
            }
        })
        // Sets the starting counter value, since afterTextChanged runs only on edits.
        view.findViewById<TextView>(R.id.tvMaxChar).text = maxCharsComment.toString()
        //Usuario
        chkSaveUser = view.findViewById(R.id.chkSaveUser)
        chkSaveUser.isChecked = Prefs.getCheckUserComments(requireActivity())
        // Checkbox clicks are handled by ocListenerCheckbox, which must be assigned before this
        // method runs.
        chkSaveUser.setOnClickListener(ocListenerCheckbox)

        //Listener comentar
        view.findViewById<View>(R.id.btnComentar).setOnClickListener(this)
        val tvReglamentoComentarios = view.findViewById<TextView>(R.id.tvReglamentoComentarios)
        tvReglamentoComentarios.text = Utilities.fromHtml(getString(R.string.art_msg_advertencia))
        tvReglamentoComentarios.setOnClickListener {
            val url = Utils.getDataManager(requireContext()).getConfig(Config.URL_REGLAMENTO)
            WebviewActivity.openWeb(url, requireContext(), "Tipos de suscripciones", true)
        }
        // The comment request starts only after the form is wired, so the fields above exist
        // before any result comes back.
        getComentarios()
    }

    private fun getComentarios() {
        val a = articulo
        var plaza = ""
        var tipoelemento = ""
        // Plaza and element type stay empty strings for any article that is neither an Articulo
        // nor an ArticuloOpinion.
        if (a is Articulo) {
            val articulo = a
            plaza = articulo.idPlaza.toString()
            tipoelemento = articulo.tipoElemento.toString()
        } else if (a is ArticuloOpinion) {
            val articuloOpinion = a
            plaza = articuloOpinion.idPlaza.toString()
            tipoelemento = articuloOpinion.tipoElemento.toString()
        }
        var b = Utils.getDataManager(requireActivity()).getConfig(Config.URL_WS_COMENTARIOS)
        // The article id is sent as both idelemento and idarticulo, and the request always asks
        // for page 1 with elementosXpag=0.
        val resourceParam = ("TotalComentarios?plaza=" + plaza + "&idelemento=" + a?.id + "&idarticulo=" + a?.id
                + "&pagina=1&elementosXpag=0&idproducto=" + a?.idProducto + "&tipoelemento=" + tipoelemento)
        b += resourceParam
        comentariosCantidad = ComentariosCantidad()
        // ComentariosCantidadContentHandler fills comentariosCantidad, and commentsListener gets
        // the result.
        Net.downloadXML(
            b,
            Xml.Encoding.UTF_8,
            ComentariosCantidadContentHandler(
                comentariosCantidad!!
            ),
            commentsListener
        )
    }

    companion object {
        private const val TAG = "DetailFragment"
    }
}
