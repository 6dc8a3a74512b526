package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs

/**
 * Actions of the page thumbnails screen.
 */
sealed interface PrintedThumbsAction {
    /**
     * A page was chosen.
     * @property pageIndex Index of the page in the section.
     */
    data class ClickThumb(val pageIndex: Int) : PrintedThumbsAction
}
