/*
 * What the opinion cover screen shows: loading and error flags, the columnist's articles, the
 * author's name and picture from the feed header, and the feed's adapter settings.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion

import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig

data class OpinionCoverState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isRefreshing: Boolean = false,
    val articles: List<ArticuloBase> = emptyList(),
    val author: String = "",
    val imageUrl: String = "",
    val adapterConfig: AdapterConfig? = null,
)
