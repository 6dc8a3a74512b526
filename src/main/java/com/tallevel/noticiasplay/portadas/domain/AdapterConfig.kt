/*
 * Groups ad, URL, color and layout settings into one immutable value.
 */
package com.tallevel.noticiasplay.portadas.domain

/**
 * No field has a default, so every caller must pass each one, including the nullable ones and
 * their nulls.
 */
data class AdapterConfig(
    val idPortadaPlay: Int?,
    val adOpenExBrowser: Boolean,
    val enableWsAds: Boolean,
    val urlWsAds: String,
    val ignoreDomains: String,
    val listMarginColor: String,
    val showAdContainer: Boolean,
    val ligaUniversal: String,
    val urlWsNoticias: String,
    val adsLabelEnabled: Boolean,
    val fontFloor: Int?,
    val rielPortadaVideoEnabled: Boolean?,
    val rpvMaxItems: Int?,
    val showTopOverscroll: Boolean,
    val nombreSeccion: String?,
    val cellHeight: Float?
)
