/*
 * One note of the most viewed or latest list: its place in the server's ranking (1 is the first),
 * the texts and image the cards show, and the article it comes from, which the detail opens.
 */
package com.tallevel.noticiasplay.loMasVisto.model

import com.tallevel.noticiasplay.articles.data.ArticuloBase

data class LoMasVistoItem(
    val rank: Int,
    val id: Int,
    val titulo: String,
    val resumen: String?,
    val categoria: String?,
    val imagenUrl: String?,
    val articulo: ArticuloBase
)
