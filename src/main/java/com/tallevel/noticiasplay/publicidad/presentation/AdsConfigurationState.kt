/*
 * The reader's ad choices shown by AdsConfigurationBox; showFirstSwitch offers the "disable all
 * ads" switch.
 */
package com.tallevel.noticiasplay.publicidad.presentation

data class AdsConfigurationState(
    val disableAllAds: Boolean = false,
    val disableStartupAd: Boolean = false,
    val showFirstSwitch: Boolean = false
)
