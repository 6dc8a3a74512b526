/*
 * Contract for fetching a cover as a Flow that may emit several Resource values wrapping
 * PortadaData.
 */
package com.tallevel.noticiasplay.portadas.domain.repository

import com.tallevel.noticiasplay.portadas.domain.PortadaData
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.flow.Flow

interface PortadasRepository {
    /**
     * Only forceDownload has a default, which is false. Callers must pass saveToDb explicitly,
     * even if the value is null.
     */
    fun getPortada(
        portadaId: Int,
        bypassDownload: Boolean,
        refresh: Boolean,
        numberOfColumns: Int,
        feedUrl: String?,
        nombre: String?,
        saveToDb: Boolean?,
        forceDownload: Boolean? = false
    ): Flow<Resource<PortadaData>>
}
