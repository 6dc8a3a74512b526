/*
 * Bundles articles, stats, header, ads and plecas with display and error flags into one immutable
 * value.
 */
package com.tallevel.noticiasplay.portadas.domain

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.PlecaCineguia

/**
 * Only adapterConfig has no default, so PortadaData(adapterConfig = c) yields an empty, non-error
 * result.
 */
data class PortadaData(
    val articles: List<ArticuloBase> = emptyList(),
    val infostats3: Infostats3 = Infostats3(),
    val header: Header = Header(),
    val adConfigs: List<AdConfig> = emptyList(),
    val isPortadaPlay: Boolean = false,
    val adapterConfig: AdapterConfig,
    val plecasCineguia: List<PlecaCineguia> = emptyList(),
    val readerMode: Boolean = false,
    val nightMode: Boolean = false,
    val error: Boolean = false
)
