/*
 * What the contact screen shows: the reader's account, the Google connection, the phone numbers,
 * the app's name and version, and which call popup is open.
 */
package com.tallevel.noticiasplay.contact.presentation

data class ContactState(
    val isSubscriber: Boolean = false,
    val accountName: String = "",
    val isConnectedWithGoogle: Boolean = false,
    val advertPhoneNumber: String = "",
    val helpPhoneNumber: String = "",
    val textPlaza: String = "",
    val showAdvertDialog: Boolean = false,
    val showHelpDialog: Boolean = false
)
