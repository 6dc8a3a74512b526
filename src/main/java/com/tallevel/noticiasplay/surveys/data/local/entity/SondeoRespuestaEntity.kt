/*
 * Room row of one answer the reader gave to a survey question; a question may keep several
 * answers, one row each.
 */
package com.tallevel.noticiasplay.surveys.data.local.entity

import androidx.room.Entity

@Entity(tableName = "SondeoRespuesta", primaryKeys = ["preguntaId", "value"])
data class SondeoRespuestaEntity(
    val preguntaId: Int,
    val value: Int
)
