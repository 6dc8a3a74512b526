package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue

import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.printed_edition.presentation.previous_editions.model.PreviousEditionCover

/**
 * State for printed issue screen and its sub-screens.
 * @property pagesUrls List of URLs for the pages of the printed issue.
 * @property dailyIssue List of daily issue pages.
 * @property weeklyIssue List of weekly issue pages.
 * @property monthlyIssue List of monthly issue pages.
 * @property dayNumber The current day number.
 * @property month The current month.
 * @property year The current year.
 * @property isInTodayIssue Whether the printed issue is in today's issue or not.
 * @property ad Advertisement to display.
 * @property showAd Whether to show the advertisement or not.
 * @property legacyAd Legacy advertisement to display.
 * @property showPreviousEditionsDialog Whether to show the previous editions dialog or not.
 * @property covers List of previous editions covers.
 * @property months List of months for previous editions.
 * @property selectedMonth The selected month for previous editions.
 */
data class PrintedIssueState(
    val pagesUrls: List<String> = emptyList(),
    val dailyIssue: List<ImpresaSeccion> = emptyList(),
    val weeklyIssue: List<ImpresaSeccion> = emptyList(),
    val monthlyIssue: List<ImpresaSeccion> = emptyList(),
    val dayNumber: String = "",
    val month: String = "",
    val year: String = "",
    val isInTodayIssue: Boolean = true,
    val ad: AdvertisementNexus? = null,
    val showAd: Boolean = false,
    val legacyAd: BaseAdvertisement? = null,
    val showPreviousEditionsDialog: Boolean = false,
    val covers: List<PreviousEditionCover> = emptyList(),
    val months: List<String> = emptyList(),
    val selectedMonth: Int = 0
)
