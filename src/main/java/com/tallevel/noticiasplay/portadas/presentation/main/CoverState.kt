/*
 * Immutable cover-screen snapshot published by CoverViewModel; updates go through copy, so any
 * field an update omits keeps its earlier value.
 */
package com.tallevel.noticiasplay.portadas.presentation.main

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig

data class CoverState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isRefreshing: Boolean = false,
    val articles: List<ArticuloBase> = emptyList(),
    val adConfigs: List<AdConfig> = emptyList(),
    val adapterConfig: AdapterConfig? = null,
)
