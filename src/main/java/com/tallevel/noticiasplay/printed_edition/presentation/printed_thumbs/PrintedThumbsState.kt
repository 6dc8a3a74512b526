package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs

import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.models.PrintedThumbUi

/**
 * State of the page thumbnails screen.
 * @property thumbs Thumbnails of the section's pages, in page order.
 * @property heightRatio Height of a thumb as a factor of its width.
 */
data class PrintedThumbsState(
    val thumbs: List<PrintedThumbUi> = emptyList(),
    val heightRatio: Float = 1.5f
)
