package com.tallevel.noticiasplay.printed_edition.presentation.previous_editions.model

/**
 * Cover of an earlier edition in the previous-editions dialog.
 * @property date Edition date as the server gives it (yyyy-MM-dd); it opens that edition.
 * @property imageUrl URL of the edition's front page image.
 */
data class PreviousEditionCover(
    val date: String,
    val imageUrl: String
)
