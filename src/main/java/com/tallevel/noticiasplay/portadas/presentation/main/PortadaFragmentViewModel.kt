/*
 * Loads a cover from PortadasRepository and reports it through three LiveData streams: the cover
 * data, a loading flag and an error flag. getPortada collects the repository's Resource flow in
 * viewModelScope and turns each emission into posts on these streams, which callers observe
 * through the getter methods.
 */
package com.tallevel.noticiasplay.portadas.presentation.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.portadas.domain.PortadaData
import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository
import com.tallevel.noticiasplay.utilities.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class PortadaFragmentViewModel @Inject constructor(
    private val portadasRepository: PortadasRepository,
) :  ViewModel() {

    /**
     * Holds the last successfully loaded cover; errors and loading never clear it.
     */
    private val _portadaState = MutableLiveData<PortadaData>()
    private val _loadingPortada = MutableLiveData<Boolean>()
    private val _errorPortada = MutableLiveData<Boolean>()

    override fun onCleared() {
        Log.d(TAG, "onCleared")
        super.onCleared()

    }

    fun getPortadaState(): LiveData<PortadaData> {
        return _portadaState
    }

    fun getLoadingPortada(): MutableLiveData<Boolean> {
        return _loadingPortada
    }

    fun getErrorPortada(): MutableLiveData<Boolean> {
        return _errorPortada
    }

    fun getPortada(
        idPortada: Int,
        numberOfColumns: Int,
        bypassDownload: Boolean = false,
        feedUrl: String,
        name: String?,
        saveToDB: Boolean = true,
        refresh: Boolean = false
    ) {
        viewModelScope.launch {
            // Reorders the arguments into the repository's positional order; saveToDB defaults to
            // true and refresh to false.
            portadasRepository.getPortada(
                idPortada,
                bypassDownload,
                refresh,
                numberOfColumns,
                feedUrl,
                name,
                saveToDB
            ).onEach { portada ->
                when (portada) {
                    is Resource.Error -> {
                        // postValue may be called off the main thread; values posted before the
                        // main thread runs are merged, so observers may see only the latest.
                        _loadingPortada.postValue(false)
                        _errorPortada.postValue(true)
                    }
                    is Resource.Loading -> {
                        _errorPortada.postValue(false)
                        _loadingPortada.postValue(true)
                    }
                    is Resource.Success -> {
                        _errorPortada.postValue(false)
                        _loadingPortada.postValue(false)
                        // A Success with null data clears both flags but leaves the previous cover
                        // in place.
                        portada.data?.let {
                            _portadaState.postValue(it)
                        }
                    }
                }
            }.launchIn(this)
        }
    }

    companion object {
        private const val TAG = "PortadaViewModel"
    }
}
