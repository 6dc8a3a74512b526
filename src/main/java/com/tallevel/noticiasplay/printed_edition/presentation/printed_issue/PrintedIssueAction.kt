package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue

/**
 * Actions or events that can be performed or triggered during the printed issue screen interaction.
 */
sealed interface PrintedIssueAction {
    /**
     * Action to show the sections of the printed issue.
     * */
    data object ClickSections : PrintedIssueAction

    /**
     * Action to handle the display of the previous editions dialog.
     * */
    data object ClickPreviousEditions : PrintedIssueAction

    /**
     * Action to handle the dismissal of the previous editions dialog.
     * */
    data object DismissPreviousEditions : PrintedIssueAction

    /**
     * Action to navigate to the current day edition.
     * */
    data object ClickIssueOfTheDay : PrintedIssueAction

    /**
     * Action to navigate to a specific day edition from weekly digest.
     * @property index The index of the previous issue in the carousel.
     * */
    data class ClickPreviousIssue(val index: Int) : PrintedIssueAction

    /**
     * Action to navigate to a specific page in the printed issue.
     *
     * @property index Index of the page.
     * */
    data class ClickIssuePage(val index: Int) : PrintedIssueAction

    /**
     * Action to monthly selector.
     *
     * @property index The index of the selected month in the previous issue pager.
     * */
    data class ClickMonth(val index: Int) : PrintedIssueAction

    /**
     * Action to handle click on a specific page from the weekly digest.
     *
     * @property index The index of the page in the weekly digest.
     * */
    data class ClickWeeklyPage(val index: Int) : PrintedIssueAction

    /**
     * Action to handle click on a specific page from the monthly digest.
     *
     * @property index The index of the page in the monthly digest.
     * */
    data class ClickMonthlyPage(val index: Int) : PrintedIssueAction
}
