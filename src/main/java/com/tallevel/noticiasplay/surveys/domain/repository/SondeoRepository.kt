/*
 * Surveys from the server joined with the answers kept on the device, and the saving of an answer.
 */
package com.tallevel.noticiasplay.surveys.domain.repository

import com.tallevel.noticiasplay.surveys.domain.model.Sondeo

interface SondeoRepository {
    /** The open surveys, each with the reader's stored answer; throws IOException when offline. */
    suspend fun getSondeos(): List<Sondeo>

    /** Stores the answer on the device and sends it; true when the server took it. */
    suspend fun saveResponse(preguntaId: Int, value: Int): Boolean
}
