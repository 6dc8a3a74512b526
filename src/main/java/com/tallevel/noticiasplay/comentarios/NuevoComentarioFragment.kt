/*
 * Dialog for writing a new comment on an article, opened from the comments sheet of DetailActivity
 * with the arguments TIPO_ELEMENTO, PLAZA, ID_PRODUCTO and ID_ELEMENTO. It checks and posts the
 * comment as the form under an article does (DetailFragment): only a subscriber may post, the
 * fields are validated, and the reply of InsertaComentarios2020 becomes a toast.
 */
package com.tallevel.noticiasplay.comentarios

import android.os.Bundle
import android.text.InputFilter
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils

/**
 * Collects the form, checks it and posts it as the signed-in subscriber; the reply comes back
 * asynchronously to insertarComentarioListener through the shared comentariosAgregar object.
 */
class NuevoComentarioFragment : DialogFragment() {

    /**
     * The views are bound in onViewCreated, so isComentarioValido and enviarComentario may only
     * run after it.
     */
    private lateinit var etNombre: EditText
    private lateinit var etCorreo: EditText
    private lateinit var etLocalidad: EditText
    private lateinit var etComentario: EditText
    /**
     * Replaced on every send and filled by the XML handler during the download; the listener reads
     * this field once the download ends.
     */
    private var comentariosAgregar = ComentariosAgregar()

    // Comment, name and location limits: "comment,name,location" from the config, else 500, 50, 20.
    private var maxCharsComment = 500
    private var maxCharsName = 50
    private var maxCharsLocation = 20

    /**
     * Runs when the InsertaComentarios2020 download ends. A success needs both a finished download
     * and estatus "1" in the reply parsed into comentariosAgregar.
     */
    private val insertarComentarioListener = object : DownloadListener {
        override fun onXMLReady(success: Boolean) {
            // Returns quietly when the fragment is no longer attached, because every branch below
            // needs a context for its toast.
            val c = context ?: return
            var error = ""
            if (success && "1" == comentariosAgregar.estatus) {
                Utilities.showCustomToast("Comentario enviado", Toast.LENGTH_SHORT, Utils.TOAST_BOTTOM, c)
                // dismissAllowingStateLoss does not throw if the reply arrives after the host has
                // saved its state.
                dismissAllowingStateLoss()
            } else {
                error = "Error al enviar comentario, por favor intenta más tarde."
            }
            // The handler stores "" for a "0", so a non-empty vetado or palabrotas is the
            // service's own text. It replaces the generic error, with vetado taking precedence
            // over palabrotas, and it is shown even when estatus was "1".
            if (!Utilities.isNullorEmpty(comentariosAgregar.vetado)) error = comentariosAgregar.vetado
            else if (!Utilities.isNullorEmpty(comentariosAgregar.palabrotas)) error = comentariosAgregar.palabrotas
            if (!Utilities.isNullorEmpty(error)) Utilities.showCustomToast(error, Toast.LENGTH_LONG, Utils.TOAST_CENTER, c)
        }

        override fun onImagesReady() {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nuevo_comentario, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dm = Utils.getDataManager(requireContext())
        // Starts from the defaults and overwrites them in order from the comma list. For example,
        // "300,40" gives 300 and 40, and the location keeps the default 20.
        val limits = mutableListOf(maxCharsComment, maxCharsName, maxCharsLocation)
        if (!dm.getConfig(Config.MAX_CHARS_COMMENTS).isNullOrBlank()) {
            dm.getConfig(Config.MAX_CHARS_COMMENTS).split(",").forEachIndexed { i, value -> limits[i] = value.toInt() }
        }
        maxCharsComment = limits[0]
        maxCharsName = limits[1]
        maxCharsLocation = limits[2]
        // An empty label config falls back to the comments_max_chars string; tvMaxChar then shows
        // the label, a colon and the comment limit, such as ": 500" after the label.
        val label = dm.getConfig(Config.LABEL_MAX_CHARS_COMMENTS).ifEmpty { getString(R.string.comments_max_chars) }

        etNombre = view.findViewById(R.id.etNombre)
        etNombre.setText(Prefs.getUserComments(view.context).orEmpty())
        // The name is prefilled from the one saved through chkSaveUser. Name and location are
        // capped while typing, but the comment is capped only when it is sent, in
        // isComentarioValido.
        etNombre.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsName))
        etCorreo = view.findViewById(R.id.etEmail)
        etLocalidad = view.findViewById(R.id.etLocalidad)
        etLocalidad.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsLocation))
        etComentario = view.findViewById(R.id.etComentarios)
        view.findViewById<TextView>(R.id.tvMaxChar).text = "$label: $maxCharsComment"

        val chkSaveUser = view.findViewById<CheckBox>(R.id.chkSaveUser)
        chkSaveUser.isChecked = Prefs.getCheckUserComments(view.context)
        // Saves the checkbox state at once. With a name typed, ticking the box stores that name
        // and unticking clears the stored one; an empty field leaves the stored name unchanged.
        chkSaveUser.setOnClickListener { v ->
            Prefs.setCheckUserComments(v.context, chkSaveUser.isChecked)
            if (!Utilities.isNullorEmpty(etNombre.text.toString()))
                Prefs.setUserComments(v.context, if (chkSaveUser.isChecked) etNombre.text.toString() else "")
        }
        view.findViewById<View>(R.id.tvReglamentoComentarios).setOnClickListener { v ->
            WebviewActivity.openWeb(dm.getConfig(Config.URL_REGLAMENTO), v.context, getString(R.string.comments_reglamento), true)
        }
        view.findViewById<View>(R.id.btnComentar).setOnClickListener { v ->
            if (CierreApp.getStatusNav(context) != 1) {
                Utilities.showCustomToast(
                    v.context.resources.getString(R.string.msg_solo_suscriptor), Toast.LENGTH_LONG, Utils.TOAST_CENTER, requireActivity()
                )
            } else if (isComentarioValido(view)) {
                // The name is saved again on sending, so edits made after ticking the box are
                // kept.
                if (chkSaveUser.isChecked) Prefs.setUserComments(v.context, etNombre.text.toString())
                enviarComentario()
            }
        }
    }

    private fun isComentarioValido(view: View): Boolean {
        val nombre = view.findViewById<TextInputLayout>(R.id.tilNombre)
        val correo = view.findViewById<TextInputLayout>(R.id.tilEmail)
        val localidad = view.findViewById<TextInputLayout>(R.id.tilLocalidad)
        // All three errors are set before anything returns, so every bad field is marked at once;
        // an empty string clears an earlier error.
        nombre.error = if (Utilities.isNullorEmpty(etNombre.text.toString())) getString(R.string.err_nombre) else ""
        correo.error = if (!Utils.isEmailValid(etCorreo.text.toString())) getString(R.string.err_correo) else ""
        localidad.error = if (Utilities.isNullorEmpty(etLocalidad.text.toString())) getString(R.string.err_localidad) else ""
        // Field errors are checked first. Only when all three fields are valid is the comment
        // itself checked, first for empty and then for too long, each reported by a snackbar.
        return when {
            !nombre.error.isNullOrEmpty() || !correo.error.isNullOrEmpty() || !localidad.error.isNullOrEmpty() -> false
            Utilities.isNullorEmpty(etComentario.text.toString()) -> {
                Snackbar.make(view, getString(R.string.err_comentario), Snackbar.LENGTH_LONG).show()
                false
            }
            // The comment field has no length filter, so a 501-character text under the default
            // limit of 500 is refused only here.
            etComentario.length() > maxCharsComment -> {
                Snackbar.make(view, getString(R.string.comments_max_chars), Snackbar.LENGTH_LONG).show()
                false
            }
            else -> true
        }
    }

    /**
     * Posts the form fields, the element ids from the arguments and the account data from Cierre
     * to URL_WS_REG_COMENTARIOS plus "InsertaComentarios2020"; the reply is parsed into
     * comentariosAgregar and handed to insertarComentarioListener.
     */
    private fun enviarComentario() {
        // Only a logged-in subscriber can post; anyone else gets a toast and the paywall.
        if (Utilities.isNullorEmpty(Cierre.getIdSuscriptor())) {
            Utilities.showCustomToast(getString(R.string.msg_comentario_suscriptor), Utils.LENGTH_SHORT, Utils.TOAST_CENTER, requireActivity())
            CierreApp.mostrarWebViewCierre(requireActivity(), false, false)
            return
        }
        val args = requireArguments()
        // A fresh result is created before the handler that fills it, so the listener never sees
        // the estatus or messages of an earlier attempt.
        comentariosAgregar = ComentariosAgregar()
        // titularNombre falls back to the account name when Cierre has no holder name.
        val params = Net.buildContentValues(
            "nombre", etNombre.text.toString(),
            "email", etCorreo.text.toString(),
            "localidad", etLocalidad.text.toString(),
            "comentario", etComentario.text.toString(),
            "idproducto", args.getString(ID_PRODUCTO),
            "plaza", args.getString(PLAZA),
            "idelemento", args.getString(ID_ELEMENTO),
            "tipoElemento", args.getString(TIPO_ELEMENTO),
            "usuario", Cierre.getNombreCuenta(),
            "titularId", Cierre.getIdSuscriptor(),
            "titularNombre", if (!Utilities.isNullorEmpty(Cierre.getTitularNombre())) Cierre.getTitularNombre() else Cierre.getNombreCuenta(),
            "idapp", requireActivity().getString(R.string.idgrupo),
            "fpcuenta", Utilities.getReffpUser(requireActivity())
        )
        Net.downloadXML(
            Utils.getDataManager(requireActivity()).getConfig(Config.URL_WS_REG_COMENTARIOS) + "InsertaComentarios2020",
            Xml.Encoding.UTF_8, ComentarioAgregadoContentHandler(comentariosAgregar), params, null, insertarComentarioListener
        )
    }

    /**
     * Argument keys the opener sets; enviarComentario reads each one with getString for the
     * request.
     */
    companion object {
        const val TIPO_ELEMENTO = "TIPO_ELEMENTO"
        const val PLAZA = "PLAZA"
        const val ID_PRODUCTO = "ID_PRODUCTO"
        const val ID_ELEMENTO = "ID_ELEMENTO"
    }
}
