/*
 * Renders the printed-edition screen from a PrintedIssueState and reports every tap upward as a
 * PrintedIssueAction through onAction, so the screen keeps no state of its own beyond the column's
 * scroll position. Inside one vertically scrolling column it draws, in order, the date header, the
 * daily cover strip, up to two optional ad views, and the weekly and monthly rails. The header
 * button, its colors and the rail tints all switch on isInTodayIssue. The previous-editions dialog
 * sits outside the column and appears only while showPreviousEditionsDialog is true, scrolling its
 * months with the caller's monthsListState.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.PrintedIssueAction
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.PrintedIssueState
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components.PrintedEditionHeader
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components.PrintedIssue
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components.PrintedRail
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.dialogs.PreviousEditionsDialog
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.models.toIssuePageUi

/**
 * The caller owns monthsListState, so the month list keeps its scroll position when the dialog
 * closes and reopens. The enabled flag goes to the header as connected and to the dialog
 * unchanged.
 */
@Composable
internal fun PrintedIssueScreen(
    state: PrintedIssueState,
    monthsListState: LazyListState,
    enabled: Boolean,
    onAction: (PrintedIssueAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // statusBarsPadding comes before verticalScroll, so the inset stays outside the scrolling
    // content. spacedBy adds 12dp between every child, so the 24dp top spacer leaves 36dp above
    // the header.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        PrintedEditionHeader(
            dayNumber = state.dayNumber,
            month = state.month,
            year = state.year,
            buttonText = if (state.isInTodayIssue) {
                // On today's issue the main button offers earlier editions, and on any other issue
                // it offers a way back to today. The click handler below branches on the same
                // flag, so the label always matches the action that is sent.
                stringResource(R.string.impresa_txt_anteriores)
            } else {
                stringResource(R.string.impresa_txt_hoy)
            },
            secondaryButtonText = stringResource(R.string.impresa_txt_secciones),
            buttonTextColor = if (state.isInTodayIssue) R.color.white else R.color.black,
            backgroundTint = if (state.isInTodayIssue) R.color.colorPrimary else R.color.black,
            rippleColor = if (state.isInTodayIssue) R.color.colorPrimary else R.color.black,
            connected = enabled,
            onOpenPreviousEditionClicked = {
                if (state.isInTodayIssue) {
                    // The same button sends one of two actions, chosen from isInTodayIssue at the
                    // moment of the click.
                    onAction(PrintedIssueAction.ClickPreviousEditions)
                } else {
                    onAction(PrintedIssueAction.ClickIssueOfTheDay)
                }
            },
            onSelectSectionClicked = {
                onAction(PrintedIssueAction.ClickSections)
            },
        )

        // Only the cover image URLs of the daily issue reach the strip. Whatever value the strip
        // passes back on a click is wrapped unchanged in ClickIssuePage.
        PrintedIssue(
            coverIssueUrl = state.dailyIssue.map { it.urlImgPortada }
        ) {
            onAction(PrintedIssueAction.ClickIssuePage(it))
        }
        if (state.showAd && state.ad != null) {
            // The factory hosts state.ad itself as the view and gives it full width with content
            // height.
            key(state.ad) {
                AndroidView(
                    factory = {
                        state.ad.apply {
                            layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }
                )
            }
        }
        // The legacy ad is wrapped in a new ConstraintLayout, and only its view is added as a
        // child.
        if (state.showAd && state.legacyAd != null) {
            key(state.legacyAd) {
                AndroidView(
                    factory = { context ->
                        ConstraintLayout(context).apply {
                            layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                            )
                            addView(state.legacyAd.view)
                        }
                    }
                )
            }
        }
        // The weekly and monthly rails use the same tint rule as the header, so both change color
        // together when leaving today's issue.
        PrintedRail(
            railTitle = stringResource(R.string.label_semanales),
            items = state.weeklyIssue.map { it.toIssuePageUi() },
            backgroundTint = if (state.isInTodayIssue) R.color.colorPrimary else R.color.black,
        ) {
            onAction(PrintedIssueAction.ClickWeeklyPage(it))
        }
        PrintedRail(
            railTitle = stringResource(R.string.label_mensuales),
            items = state.monthlyIssue.map { it.toIssuePageUi() },
            backgroundTint = if (state.isInTodayIssue) R.color.colorPrimary else R.color.black,
        ) {
            onAction(PrintedIssueAction.ClickMonthlyPage(it))
        }
        // Together with the 12dp arrangement gap, this leaves 24dp below the last rail.
        Spacer(modifier = Modifier.height(12.dp))
    }
    // Composed after the column rather than inside it, so the dialog is not part of the scrolling
    // content.
    if (state.showPreviousEditionsDialog) {
        PreviousEditionsDialog(
            enabled = enabled,
            covers = state.covers,
            months = state.months,
            selectedMonth = state.selectedMonth,
            monthsListState = monthsListState,
            onDismiss = {
                onAction(PrintedIssueAction.DismissPreviousEditions)
            },
            onClickMonth = {
                onAction(PrintedIssueAction.ClickMonth(it))
            },
            onClickCover = {
                onAction(PrintedIssueAction.ClickPreviousIssue(it))
            }
        )
    }
}
