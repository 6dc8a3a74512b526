/*
 * Holds the app menu screen's state as observable flows, filled from a repository and a database
 * manager. The new-feature dialog flag is observed from construction. The menu groups, social
 * networks and text mode load only once getMenu is called. All collectors run in viewModelScope
 * and stop when it is cleared, and repository reads and writes run on the IO dispatcher.
 */
package com.tallevel.noticiasplay.appmenu.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.appmenu.data.Grupo
import com.tallevel.noticiasplay.appmenu.domain.AppMenuRepository
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AppMenuViewModel(
    private val dataBaseManager: DataBaseManager,
    private val appMenuRepository: AppMenuRepository
) : ViewModel() {

    val groups = MutableStateFlow<List<Grupo>>(listOf())
    val socialMedia = MutableStateFlow<List<RedSocial>>(listOf())
    val textMode = MutableStateFlow(value = false)
    /**
     * Starts true so the screen shows progress before getMenu's flow emits anything.
     */
    val loading = MutableStateFlow(value = true)
    val showNewFeatureDialog = MutableStateFlow(value = false)

    init {
        observeNewFeatureDialog()
    }

    private fun observeNewFeatureDialog(){
        viewModelScope.launch {
            appMenuRepository.shouldShowNewFeatureDialog()
                .onEach { showNewFeatureDialog.value = it }
                .flowOn(Dispatchers.IO)
                .launchIn(this)
        }
    }

    fun dismissDialog(){
        // Only persists the flag; showNewFeatureDialog changes when the repository flow observed
        // since init emits the new value.
        viewModelScope.launch(context = Dispatchers.IO) {
            appMenuRepository.setShouldShowNewFeatureDialog(show = false)
        }
    }

    /**
     * Each call starts new collectors, so calling it twice leaves duplicate collectors writing the
     * same flows.
     */
    fun getMenu(){
        viewModelScope.launch {
            appMenuRepository.loadMenu()
                .onEach { result ->
                    when (result){
                        is Resource.Error -> {
                            // On error the previous groups stay in place and only the progress
                            // state is cleared.
                            loading.value = false
                        }
                        is Resource.Loading -> {
                            loading.value = true
                        }
                        is Resource.Success -> {
                            loading.value = false
                            // Null success data becomes an empty list, so groups never holds null.
                            groups.value = result.data ?: listOf()
                        }
                    }
                }
                .flowOn(Dispatchers.IO)
                .launchIn(this)

            // This read suspends the coroutine, so text mode collection starts only after social
            // networks are loaded.
            withContext(context = Dispatchers.IO){
                socialMedia.value = dataBaseManager.redesSociales
            }
            appMenuRepository.textMode()
                .onEach {
                    textMode.value = it
                }
                .flowOn(Dispatchers.IO)
                .launchIn(this)
        }
    }

    fun updateTextMode(enabled: Boolean){
        viewModelScope.launch {
            withContext(context = Dispatchers.IO){
                appMenuRepository.setTextMode(enabled)
                // Set right after the write completes rather than waiting for the textMode flow to
                // echo it.
                textMode.value = enabled
            }
        }
    }

    class Factory(
        private val dataBaseManager: DataBaseManager,
        private val appMenuRepository: AppMenuRepository
    ): ViewModelProvider.Factory{
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Needs an exact class match; any other class, including a subclass, reaches the
            // throw.
            if(modelClass == AppMenuViewModel::class.java){
                return AppMenuViewModel(dataBaseManager, appMenuRepository) as T
            }
            throw IllegalArgumentException("Factory for AppMenuViewModel only")
        }
    }

}
