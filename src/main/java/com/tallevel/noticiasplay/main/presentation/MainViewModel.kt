/*
 * Holds menu items and social networks for the UI as LiveData, each filled only when the UI calls
 * the matching loader. Menu items come from the repository's flow, and social networks come
 * straight from the database manager. Both are posted from IO threads, so observers get them on
 * the main thread.
 */
package com.tallevel.noticiasplay.main.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.main.domain.MainRepository
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.utilities.Resource

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class MainViewModel @Inject constructor(
    private val dataBaseManager: DataBaseManager,
    private val mainRepository: MainRepository): ViewModel() {

    companion object {
        const val TAG = "MainViewModel"
    }

    private val _menuItems = MutableLiveData<List<ItemMenuDerecho>>()
    val menuItems: LiveData<List<ItemMenuDerecho>> = _menuItems

    private val _redesSociales = MutableLiveData<List<RedSocial>>()
    val redesSociales: LiveData<List<RedSocial>> = _redesSociales

    /**
     * Collects the menu items from the repository and publishes only successful results.
     */
    fun loadMenuItems() {
        // Each call starts a new collection without cancelling earlier ones, and collection ends
        // with viewModelScope. flowOn runs the repository flow and onEach on IO, which is why
        // postValue is used. Loading and error states leave the last list untouched.
        viewModelScope.launch {
            mainRepository.getMenuItems()
                .onEach { response ->
                    when (response) {
                        is Resource.Error -> {}
                        is Resource.Loading -> {}
                        is Resource.Success -> _menuItems.postValue(response.data!!)
                    }
                }.flowOn(Dispatchers.IO)
                .launchIn(this)
        }
    }

    /**
     * Reads the social networks from the database on the IO dispatcher.
     */
    fun getRedesSociales() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The read runs off the main thread, so the list is posted rather than set
                // directly.
                _redesSociales.postValue(dataBaseManager.redesSociales)
            }
        }
    }
}
