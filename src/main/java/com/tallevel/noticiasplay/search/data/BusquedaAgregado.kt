/*
 * One aggregate of a search reply: tipo 2 or 7 a category (section), 1 a publication, 9 the
 * oldest date of the matches (unix seconds in fecha).
 */
package com.tallevel.noticiasplay.search.data

data class BusquedaAgregado(
    val tipo: Int,
    val id: String? = null,
    val nombre: String? = null,
    val cantidad: Int = 0,
    val fecha: Double? = null
)
