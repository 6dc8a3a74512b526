/*
 * State of the article pager kept across view re-creation: the page in view, the section, the
 * nesting depth, the article that asks for a trial and the list being paged.
 */
package com.tallevel.noticiasplay.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallevel.noticiasplay.articles.data.ArticuloBase

class PagerDetailFragmentViewModel(
    var index: Int,
    var idSeccion: Int,
    var depthLevel: Int,
    var trialContentId: String?,
    var lstArticulos: List<ArticuloBase?>?
) : ViewModel() {

    class Factory(
        private val index: Int,
        private val idSeccion: Int,
        private val depthLevel: Int,
        private val trialContentId: String?,
        private val lstArticulos: List<ArticuloBase?>?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PagerDetailFragmentViewModel(index, idSeccion, depthLevel, trialContentId, lstArticulos) as T
    }
}
