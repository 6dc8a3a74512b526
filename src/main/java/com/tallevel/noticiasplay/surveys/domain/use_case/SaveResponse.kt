/*
 * Keeps the reader's answer to a survey question and sends it to the server.
 */
package com.tallevel.noticiasplay.surveys.domain.use_case

import com.tallevel.noticiasplay.surveys.domain.repository.SondeoRepository

class SaveResponse(private val repository: SondeoRepository) {

    suspend operator fun invoke(preguntaId: Int, value: Int): Boolean =
        repository.saveResponse(preguntaId, value)
}
