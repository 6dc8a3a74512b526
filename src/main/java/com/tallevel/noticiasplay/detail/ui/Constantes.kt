package com.tallevel.noticiasplay.detail.ui

/**
 * Keys shared by the detail screens; the scroll key is the one getInstance writes the scroll
 * position under.
 */
object Constantes {
    const val KEY_STATE_SCROLL_Y = "scrollPosition"
}
