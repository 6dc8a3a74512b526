/*
 * The comments of one article, opened from a cover cell's comments icon or count: the first page
 * of readers' comments from the comments web service (the same query the article page makes),
 * each with its author.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Xml
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosContentHandler
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils

/**
 * Shows a list that ComentariosContentHandler fills during the download, drawn once the download
 * reports success.
 */
class ComentariosActivity : AppCompatActivity() {

    /**
     * The parser appends to this list; showComentarios only reads it.
     */
    private val comentarios = mutableListOf<Comentario>()
    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply {
            addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
        // Without an ArticuloBase extra the activity finishes at once. The elvis works because
        // finish() returns Unit.
        val articulo = intent.getSerializableExtra(KEY_ARTICULO) as? ArticuloBase ?: return finish()
        title = articulo.titulo

        // Only Articulo and ArticuloOpinion supply a plaza and an element type. For any other
        // ArticuloBase, both query parameters are sent empty.
        var plaza = ""
        var tipoElemento = ""
        if (articulo is Articulo) {
            plaza = articulo.idPlaza.toString()
            tipoElemento = articulo.tipoElemento.toString()
        } else if (articulo is ArticuloOpinion) {
            plaza = articulo.idPlaza.toString()
            tipoElemento = articulo.tipoElemento.toString()
        }
        // The service base URL comes from config. Only the first page is requested, with 10
        // elements per page.
        val url = "${Utils.getDataManager(this).getConfig(Config.URL_WS_COMENTARIOS)}Comentarios?plaza=$plaza" +
                "&idproducto=${articulo.idProducto}&tipoelemento=$tipoElemento&idelemento=${articulo.id}&pagina=1&elementosXpag=10"
        Net.downloadXML(url, Xml.Encoding.UTF_8, ComentariosContentHandler(comentarios), object : DownloadListener {
            override fun onXMLReady(success: Boolean) {
                // On failure, or once the activity is finishing, nothing is drawn and the screen
                // stays empty.
                if (success && !isFinishing) showComentarios()
            }
        })
    }

    private fun showComentarios() {
        // Clearing first keeps a repeated call from doubling the rows.
        list.removeAllViews()
        val pad = Utils.dpToPx(12, this)
        comentarios.forEach { c ->
            list.addView(TextView(this).apply {
                // The author's name goes above the comment text, and a null field becomes an empty
                // line.
                text = "${c.nombre.orEmpty()}\n${c.comentario.orEmpty()}"
                setPadding(pad, pad, pad, pad)
            })
        }
    }

    companion object {
        private const val KEY_ARTICULO = "articulo"

        /**
         * The article travels as a Serializable extra under KEY_ARTICULO, which onCreate reads
         * back.
         */
        fun open(articulo: ArticuloBase, ctx: Context) {
            ctx.startActivity(Intent(ctx, ComentariosActivity::class.java).putExtra(KEY_ARTICULO, articulo))
        }
    }
}
