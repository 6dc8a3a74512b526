/*
 * Gives WidgetConfigurationActivity the sections a widget can show. The repository's flow is read
 * once on IO when the view model is created; only a successful result is published.
 */
package com.tallevel.noticiasplay.widget.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.utilities.Resource
import com.tallevel.noticiasplay.widget.domain.WidgetRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class WidgetConfigurationViewModel @Inject constructor(
    private val widgetRepository: WidgetRepository
) : ViewModel() {

    private val _sections = MutableLiveData<List<Seccion>>()
    val sections: LiveData<List<Seccion>> = _sections

    init {
        widgetRepository.getSections()
            .onEach { response ->
                if (response is Resource.Success) _sections.postValue(response.data ?: emptyList())
            }.flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }
}
