/*
 * Contract for fetching widget sections as a Flow of loading, error and success states.
 */
package com.tallevel.noticiasplay.widget.domain

import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.flow.Flow

interface WidgetRepository {
    fun getSections() : Flow<Resource<List<Seccion>?>>
}
