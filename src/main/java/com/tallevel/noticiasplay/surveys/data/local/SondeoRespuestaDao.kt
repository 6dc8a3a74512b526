/*
 * Room access to the survey answers; Room generates the implementation.
 */
package com.tallevel.noticiasplay.surveys.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity

@Dao
interface SondeoRespuestaDao {
    /**
     * The key is preguntaId plus value, so saving the same answer twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRespuesta(vararg sondeoRespuesta: SondeoRespuestaEntity)

    @Query("DELETE FROM SondeoRespuesta")
    fun deleteAll()

    /**
     * The query has no ORDER BY, so the rows come in no set order; an unanswered question gives an
     * empty list.
     */
    @Query("SELECT value FROM SondeoRespuesta WHERE preguntaId = :preguntaId")
    fun getByPreguntaId(preguntaId: Int): List<Int?>
}
