/*
 * Holds the credentials-update timestamp flow shared by the activity and the menu screen.
 */
package com.tallevel.noticiasplay.appmenu.ui

import kotlinx.coroutines.flow.MutableStateFlow

data class AppMenuScreenState(
	val credentialsUpdated: MutableStateFlow<Long>
)
