package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.models

/**
 * One page thumbnail of a printed section.
 * @property pageNumber Page number printed under the thumb.
 * @property imageUrl URL of the page image.
 */
data class PrintedThumbUi(
    val pageNumber: Int,
    val imageUrl: String
)
