/*
 * Emits Loading, then the open surveys (with the reader's answers) or an error message.
 */
package com.tallevel.noticiasplay.surveys.domain.use_case

import com.tallevel.noticiasplay.surveys.domain.model.Sondeo
import com.tallevel.noticiasplay.surveys.domain.repository.SondeoRepository
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONException
import java.io.IOException

class GetSondeos(private val repository: SondeoRepository) {

    /**
     * A cold flow: each new collection emits Loading and calls the repository again.
     */
    operator fun invoke(): Flow<Resource<List<Sondeo>>> = flow {
        emit(Resource.Loading())
        // Only IOException and JSONException become Error. Any other exception, cancellation
        // included, goes on to the collector.
        try {
            emit(Resource.Success(repository.getSondeos()))
        } catch (e: IOException) {
            emit(Resource.Error(e.message ?: "IOException"))
        } catch (e: JSONException) {
            emit(Resource.Error(e.message ?: "JSONException"))
        }
    }
}
