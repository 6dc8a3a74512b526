/*
 * What the opinion cover screen can ask for: open an article, go back, the toolbar's icons and a
 * refresh.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion

sealed interface OpinionCoverAction {
    data class ClickOpinionArticle(val id: Int) : OpinionCoverAction
    data object NavigateBack : OpinionCoverAction
    data object ClickPlaylistsIcon : OpinionCoverAction
    data object ClickAvisosIcon : OpinionCoverAction
    data object ClickSearchIcon : OpinionCoverAction
    data object ClickRightMenu : OpinionCoverAction
    data object Refresh : OpinionCoverAction
}
