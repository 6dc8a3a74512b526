/*
 * Reads the social-photos suggestions, an array of photos:
 *   [{id, idProducto, titulo, resumen, categoria, fechaPub, imagenUrl, pie, it, tipowss}]
 * Each photo becomes a one-photo gallery in elements, in the same order.
 */
package com.tallevel.noticiasplay.parser

import android.content.Context
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.objects.Foto
import org.json.JSONArray

class FotosSocialesParser(private val context: Context?) {

    val elements: MutableList<ArticuloBase> = ArrayList()

    fun parse(arr: JSONArray?) {
        if (arr == null) return
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val foto = Foto().apply {
                imageUrl = o.optString("imagenUrl")
                pie = o.optString("pie")
                this.it = o.optString("it")
                tipowss = o.optString("tipowss")
            }
            elements.add(Galeria(foto).apply {
                id = o.optInt("id")
                idProducto = o.optInt("idProducto")
                titulo = o.optString("titulo")
                resumen = o.optString("resumen")
                categoria = o.optString("categoria")
                fechaPub = o.optString("fechaPub")
                imagenUrl = foto.imageUrl
                this.it = foto.it
                tipowss = foto.tipowss
            })
        }
    }
}
