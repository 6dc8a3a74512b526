/*
 * One page of a search reply: its results (a trailing null marks that more pages exist), the
 * zero-based page, the page count, the total of matches and the aggregates (sections, products,
 * oldest date). tipo is the element type the search was made for.
 */
package com.tallevel.noticiasplay.search.data

class Busqueda(var tipo: Int) {
    var resultados: MutableList<BusquedaResultados?> = ArrayList()
    var pagina = 0
    var maximoDePaginas = 0
    var totalDeResultados = 0
    var agregados: List<BusquedaAgregado>? = null
}
