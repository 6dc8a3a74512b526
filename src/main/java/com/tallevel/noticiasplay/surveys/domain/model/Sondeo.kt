/*
 * One open survey: its question, its answer options with the votes the server counted, and the
 * option the reader chose on this device (null while unanswered).
 */
package com.tallevel.noticiasplay.surveys.domain.model

data class Sondeo(
    val id: Int,
    val pregunta: String,
    val opciones: List<Opcion>,
    val respuesta: Int? = null
) {
    val totalVotos: Int
        get() = opciones.sumOf { it.votos }

    data class Opcion(
        val id: Int,
        val texto: String,
        val votos: Int
    )
}
