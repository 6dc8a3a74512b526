/*
 * State of the printed-edition article pager kept across re-creation: the section, the page in view
 * and whether the font-size dialog is shown.
 */
package com.tallevel.noticiasplay.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The section and the starting page come from the Factory. pageIndex is a plain field outside the
 * flow, so setIndex does not notify anyone who collects state.
 */
class ImpresaDetallePagerFragmentViewModel(
    private val seccion: ImpresaSeccion?,
    private var pageIndex: Int
) : ViewModel() {

    /**
     * The state starts with night mode off, a font factor of 1 and the dialog hidden. Only the
     * dialog flag is changed by this class.
     */
    private val _state = MutableStateFlow(ImpresaDetalleState())
    val state: StateFlow<ImpresaDetalleState> = _state

    fun getSeccion(): ImpresaSeccion? = seccion

    fun getIndex(): Int = pageIndex

    fun setIndex(index: Int) {
        pageIndex = index
    }

    fun showFontSizeDialog() {
        // update applies the copy atomically, so a concurrent change to the other fields is not
        // lost.
        _state.update { it.copy(showFontSizeDialog = true) }
    }

    fun hideFontSizeDialog() {
        _state.update { it.copy(showFontSizeDialog = false) }
    }

    class Factory(
        private val seccion: ImpresaSeccion?,
        private val pageIndex: Int
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: create returns this view model whatever modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ImpresaDetallePagerFragmentViewModel(seccion, pageIndex) as T
    }
}
