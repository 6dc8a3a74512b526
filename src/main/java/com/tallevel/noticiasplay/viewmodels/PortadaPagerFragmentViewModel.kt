/*
 * State of the section pager kept across view re-creation: the module, the section shown, the
 * module's sections, and the reader (text) mode that the pager passes on to its covers.
 */
package com.tallevel.noticiasplay.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallevel.noticiasplay.objects.SeccionLite

class PortadaPagerFragmentViewModel(
    var idModulo: Int,
    var idPortada: Int
) : ViewModel() {

    val updateTextMode: MutableLiveData<Boolean> = MutableLiveData()

    /** The module's sections, kept once the pager stops so a new view need not read them again. */
    var lstSeccionLite: List<SeccionLite>? = null

    class Factory(private val idModulo: Int, private val idPortada: Int) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PortadaPagerFragmentViewModel(idModulo, idPortada) as T
    }
}
