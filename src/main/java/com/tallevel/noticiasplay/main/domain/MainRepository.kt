/*
 * Declares a repository that streams menu item lists wrapped in Resource states.
 */
package com.tallevel.noticiasplay.main.domain

import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.utilities.Resource

import kotlinx.coroutines.flow.Flow

interface MainRepository {
    fun getMenuItems(): Flow<Resource<List<ItemMenuDerecho>>>
}
