/*
 * Carries the article pager's news to DetailActivity: the page that came into view, the article
 * whose toolbar buttons need refreshing, and whether swiping is allowed.
 */
package com.tallevel.noticiasplay.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tallevel.noticiasplay.articles.data.ArticuloBase

/** Values are posted, as downloads report from other threads. */
class ViewModelOnPageChanged : ViewModel() {

    /** The article in view and its position in the pager. */
    data class Page(val articuloBase: ArticuloBase?, val index: Int)

    private val pageChanged = MutableLiveData<Page>()
    private val updateButtons = MutableLiveData<ArticuloBase?>()
    private val enabledViewPager = MutableLiveData<Boolean>()

    fun setPageChanged(articulo: ArticuloBase?, index: Int) {
        pageChanged.postValue(Page(articulo, index))
    }

    fun onPageChanged(): LiveData<Page> = pageChanged

    fun setButtonsUpdate(articulo: ArticuloBase?) {
        updateButtons.postValue(articulo)
    }

    fun onUpdateButtons(): LiveData<ArticuloBase?> = updateButtons

    fun setEnabledViewPager(enabled: Boolean) {
        enabledViewPager.value = enabled
    }

    fun onStatusChangedViewPager(): LiveData<Boolean> = enabledViewPager
}
