/*
 * Keeps the menu's UI state in one StateFlow, which is changed in three ways: callers push
 * categories, the repository's tooltip flow is collected from construction onward, and actions
 * toggle category expansion. Tooltip writes run on IO before the state changes, so the flag only
 * updates after the save returns.
 */
package com.tallevel.noticiasplay.menu.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import com.tallevel.noticiasplay.menu.domain.MenuRepository
import com.tallevel.noticiasplay.menu.presentation.models.MenuCategoryUi

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class MenuViewModel @Inject constructor(
    private val menuRepository: MenuRepository
): ViewModel() {

    /**
     * Private mutable source; state exposes it read-only.
     */
    private val _state= MutableStateFlow(MenuState())
    val state:StateFlow<MenuState> get() = _state

    init {
        getTooltipPreference()
    }

    /**
     * Replaces the whole list, dropping any expanded flags the old items had.
     */
    fun updateCategories(categories:List<MenuCategoryUi>) {
        _state.update {
            it.copy(
                categories = categories
            )
        }
    }

    private fun getTooltipPreference(){
        viewModelScope.launch {
            // The collector is launched in the outer coroutine, so it lives until viewModelScope
            // is cancelled. flowOn moves upstream work to IO, and the state assignment runs on the
            // scope's dispatcher.
            menuRepository.shouldShowTooltip().onEach { show ->
                _state.value = _state.value.copy(shouldShowTooltip = show)
            }.flowOn(Dispatchers.IO).launchIn(this)
        }
    }

    fun saveTooltipPreference(show: Boolean){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                menuRepository.setShouldShowTooltip(show)
            }
            // Runs only after the save returns; if the save throws, state stays unchanged.
            _state.value = _state.value.copy(shouldShowTooltip = show)
        }
    }

    fun onAction(action: MenuAction) {
        when(action) {
            is MenuAction.ClickCategoryHeader -> {
                val categoryUi = action.category

                val categories = state.value.categories
                // Toggle every category equal to the clicked one
                val newCategories = categories.map { ui ->
                    if (ui == categoryUi) ui.copy(expanded = !ui.expanded) else ui
                }

                _state.update {
                    it.copy(
                        categories = newCategories
                    )
                }
            }
            is MenuAction.ClickSection -> {}
            is MenuAction.LongClickSection -> {}
        }
    }
}
