/*
 * User actions from the cover screen; none of them carries data.
 */
package com.tallevel.noticiasplay.portadas.presentation.core

sealed interface CoverAction {
    data object NavigateBack: CoverAction
    data object ClickSearchIcon: CoverAction
    data object Refresh: CoverAction

}
