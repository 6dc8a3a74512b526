/*
 * Everything the reader can do on the contact screen.
 */
package com.tallevel.noticiasplay.contact.presentation

/**
 * Each reader event is one payload-free data object: a tap (Click…), the answer to a call popup
 * (Confirm…, DismissDialog) or back navigation. The receiver therefore matches on the type alone.
 */
sealed interface ContactAction {
    data object NavigateBack : ContactAction
    data object ClickSubscriberServices : ContactAction
    data object ClickDisconnectGoogle : ContactAction
    data object ClickAdvertPhoneNumber : ContactAction
    data object ClickHelpPhoneNumber : ContactAction
    data object ClickSendComments : ContactAction
    data object ClickSendLetter : ContactAction
    data object ClickRecommendApp : ContactAction
    data object ClickAppVersion : ContactAction
    data object ClickCopyright : ContactAction
    data object ClickPrivacyNotice : ContactAction
    data object ConfirmAdvertPhoneCall : ContactAction
    data object ConfirmHelpPhoneCall : ContactAction
    data object DismissDialog : ContactAction
}
