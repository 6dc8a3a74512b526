/*
 * Maps a printed section to the title and image a rail cover needs.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.models

import com.tallevel.noticiasplay.objects.ImpresaSeccion

/**
 * One cover in a printed-issue rail.
 */
data class IssuePageUi(
    val title: String,
    val imageUrl: String
)

/**
 * A null name or cover URL becomes an empty string.
 */
fun ImpresaSeccion.toIssuePageUi(): IssuePageUi = IssuePageUi(
    title = nombre ?: "",
    imageUrl = urlImgPortada ?: ""
)
