/*
 * Surveys from SondeosApi, each marked with the answer the reader gave on this device (Room,
 * SondeoRespuesta). An answer is stored first and then sent, so it stays even when sending fails.
 */
package com.tallevel.noticiasplay.surveys.data.repository

import com.tallevel.noticiasplay.surveys.data.local.SondeoRespuestaDao
import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity
import com.tallevel.noticiasplay.surveys.data.remote.SondeosApi
import com.tallevel.noticiasplay.surveys.domain.model.Sondeo
import com.tallevel.noticiasplay.surveys.domain.repository.SondeoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SondeoRepositoryImpl(
    private val api: SondeosApi,
    private val dao: SondeoRespuestaDao
) : SondeoRepository {

    override suspend fun getSondeos(): List<Sondeo> {
        val sondeos = api.getSondeos()
        return withContext(Dispatchers.IO) {
            sondeos.map { it.copy(respuesta = dao.getByPreguntaId(it.id).firstOrNull()) }
        }
    }

    override suspend fun saveResponse(preguntaId: Int, value: Int): Boolean {
        withContext(Dispatchers.IO) { dao.insertRespuesta(SondeoRespuestaEntity(preguntaId, value)) }
        return api.sendRespuesta(preguntaId, value)
    }
}
