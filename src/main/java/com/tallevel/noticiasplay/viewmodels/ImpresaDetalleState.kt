package com.tallevel.noticiasplay.viewmodels

/**
 * State of a printed-edition page: the reader's night mode and font size factor for the article
 * pages, and whether the font-size dialog is shown.
 */
data class ImpresaDetalleState(
    val isNightModeOn: Boolean = false,
    val fontSizeFactor: Float = 1f,
    val showFontSizeDialog: Boolean = false
)
