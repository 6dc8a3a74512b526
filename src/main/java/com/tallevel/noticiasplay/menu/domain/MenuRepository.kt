/*
 * Reads the tooltip flag as a flow; writes it by suspending.
 */
package com.tallevel.noticiasplay.menu.domain

import kotlinx.coroutines.flow.Flow

interface MenuRepository {
    fun shouldShowTooltip(): Flow<Boolean>
    suspend fun setShouldShowTooltip(show: Boolean)
}
