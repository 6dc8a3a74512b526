/*
 * Reads the widget's sections from the local database as a cold flow that emits Loading first,
 * then either Error or a filtered Success. Every collection repeats the database query, and only
 * the first category record for the fixed type counts.
 */
package com.tallevel.noticiasplay.widget.data

import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.utilities.Resource
import com.tallevel.noticiasplay.widget.domain.WidgetRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class WidgetRepositoryImpl(
    private val dataBaseManager: DataBaseManager
) : WidgetRepository {

    companion object {
        const val TAG = "WidgetRepositoryImpl"
        private const val CATEG_TR = 1
    }

    override fun getSections(): Flow<Resource<List<Seccion>?>> = flow {
        emit(Resource.Loading())
        // getOrNull(0) turns an empty result into null instead of throwing, so a missing category
        // goes to the Error branch.
        val categoriaSeccion = dataBaseManager.getListCategoriaSeccion(
            CATEG_TR
        ).getOrNull(0)
        if (categoriaSeccion == null || categoriaSeccion.lstSecciones.isNullOrEmpty()) {
            emit(Resource.Error("categoriaSeccion not found for type = $CATEG_TR"))
        } else {
            // Only sections with a cover type and a feed URL are usable by the widget
            emit(
                Resource.Success(
                    categoriaSeccion.lstSecciones?.filter {
                        it.tipoPortada > 0 && !it.feedUrl.isNullOrBlank()
                    }
                )
            )
        }
    }
}
