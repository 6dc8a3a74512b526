/*
 * Keeps SearchFragment's module, page, suggestions and last search across view recreation.
 */
package com.tallevel.noticiasplay.viewmodels

import androidx.lifecycle.ViewModel
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.search.data.Busqueda

class SearchFragmentViewModel : ViewModel() {
    var busquedaConfig = false
    var mostrarSugerencias = false
    var sugerenciasModulo: List<ArticuloBase>? = null
    var seccionActual = 0
    var paginaActual = 0
    var busqueda: Busqueda? = null
}
