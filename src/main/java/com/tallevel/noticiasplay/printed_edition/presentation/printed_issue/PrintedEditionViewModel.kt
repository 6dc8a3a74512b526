/*
 * Holds the printed-issue screen's UI state in one immutable state object, published as a
 * read-only StateFlow. Each mutator changes only its own fields by calling copy inside update.
 * Because update applies the change atomically, concurrent calls don't overwrite each other's
 * fields. Collectors receive a new state object after every call. The methods can be called in any
 * order.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.lifecycle.ViewModel

import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.printed_edition.presentation.previous_editions.model.PreviousEditionCover

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class PrintedEditionViewModel: ViewModel() {
    /**
     * Only the methods below write to this flow; state exposes the same flow typed as read-only.
     */
    private val _state = MutableStateFlow(PrintedIssueState())
    val state: StateFlow<PrintedIssueState> = _state

    /**
     * Scroll position for the months list, kept here so it lasts as long as the ViewModel rather
     * than a single composition.
     */
    val monthsListState = LazyListState()

    fun updatePagesUrls(newPages: List<String>) {
        _state.update { it.copy(pagesUrls = newPages) }
    }

    fun updateDailyIssue(newIssue: List<ImpresaSeccion>) {
        _state.update { it.copy(dailyIssue = newIssue) }
    }

    fun updateWeeklyIssue(newIssue: List<ImpresaSeccion>) {
        _state.update { it.copy(weeklyIssue = newIssue) }
    }

    fun updateMonthlyIssue(newIssue: List<ImpresaSeccion>) {
        _state.update { it.copy(monthlyIssue = newIssue) }
    }

    /**
     * Day, month and year are replaced in one update, so observers never see a mix of old and new
     * date parts.
     */
    fun updateDate(day: String, month: String, year: String) {
        _state.update { it.copy(dayNumber = day, month = month, year = year) }
    }

    fun setIsTodayTo(isToday: Boolean){
        _state.update { it.copy(isInTodayIssue = isToday) }
    }

    /**
     * Returns true only when both width and height are Medium or Expanded. An unrecognised width
     * class counts as compact, but an unrecognised height class does not. For example, Expanded
     * width with Compact height makes isCompactHeight true, so the result is false.
     */
    fun isLargeWindow(window: WindowSizeClass): Boolean {
        val isCompactWidth = when (window.widthSizeClass) {
            WindowWidthSizeClass.Compact -> true
            WindowWidthSizeClass.Medium, WindowWidthSizeClass.Expanded -> false
            else -> true
        }
        val isCompactHeight = when (window.heightSizeClass) {
            WindowHeightSizeClass.Compact -> true
            WindowHeightSizeClass.Medium, WindowHeightSizeClass.Expanded -> false
            else -> false
        }
        return !(isCompactWidth || isCompactHeight)
    }

    fun updateAd(ad: AdvertisementNexus?) {
        _state.update { it.copy(ad = ad) }
    }

    fun updateLegacyAd(ad: BaseAdvertisement?) {
        _state.update { it.copy(legacyAd = ad) }
    }

    /**
     * This only flips visibility; the ads set by updateAd and updateLegacyAd stay in state while
     * hidden.
     */
    fun displayAd() {
        _state.update { it.copy(showAd = true) }
    }

    fun hideAd() {
        _state.update { it.copy(showAd = false) }
    }

    fun updatePreviousCovers(covers: List<PreviousEditionCover>) {
        _state.update { it.copy(covers = covers) }
    }

    fun updateMonths(months: List<String>) {
        _state.update { it.copy(months = months) }
    }

    /**
     * The index is stored as given, with no check against the size of months.
     */
    fun selectMonth(index: Int) {
        _state.update { it.copy(selectedMonth = index) }
    }

    fun displayPreviousEditionsDialog() {
        _state.update { it.copy(showPreviousEditionsDialog = true) }
    }

    fun hidePreviousEditionsDialog() {
        _state.update { it.copy(showPreviousEditionsDialog = false) }
    }

}
