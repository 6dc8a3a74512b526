/*
 * Maps search-result records of several subtypes into the single SearchResult model that the
 * presentation layer shows, and tags each one with a SearchResultType. The dispatcher on
 * BusquedaResultados picks the mapper for each subtype by its runtime type. Every mapper turns
 * null text fields into empty strings. A missing id becomes a random integer string, so such ids
 * change on every call.
 */
package com.tallevel.noticiasplay.search.presentation.models

import com.tallevel.noticiasplay.search.data.BusquedaResultados
import com.tallevel.noticiasplay.search.data.BusquedaResultadosFotogaleria
import com.tallevel.noticiasplay.search.data.BusquedaResultadosImpreso
import com.tallevel.noticiasplay.search.data.BusquedaResultadosOpinion
import com.tallevel.noticiasplay.search.data.BusquedaResultadosTiempoReal
import com.tallevel.noticiasplay.search.data.BusquedaResultadosVideo

import kotlin.random.Random

/**
 * Fixed sample result with id "1", empty text fields and the PHOTO type.
 */
val previewSearchResult = SearchResult(
    id = "1",
    imageUrl = "",
    category = "",
    date = "",
    title = "",
    summary = "",
    type = SearchResultType.PHOTO
)

/**
 * Smart casts send each known subtype to its own overload. Any other instance falls back to a BASE
 * result whose image comes from resourceURL rather than urlImagen.
 */
fun BusquedaResultados.toSearchResult(): SearchResult = when (this) {
    is BusquedaResultadosTiempoReal -> toSearchResult()
    is BusquedaResultadosOpinion -> toSearchResult()
    is BusquedaResultadosImpreso -> toSearchResult()
    is BusquedaResultadosFotogaleria -> toSearchResult()
    is BusquedaResultadosVideo -> toSearchResult()
    else -> SearchResult(
        id = infostatsIdfp ?: Random.nextInt().toString(),
        imageUrl = resourceURL ?: "",
        category = seccion ?: "",
        date = fechaPublicacion ?: "",
        title = titulo ?: "",
        summary = resumen ?: "",
        type = SearchResultType.BASE
    )
}

/**
 * Real-time results share the BASE type with the fallback, but they read their image from
 * urlImagen.
 */
fun BusquedaResultadosTiempoReal.toSearchResult(): SearchResult = SearchResult(
    id = infostatsIdfp ?: Random.nextInt().toString(),
    imageUrl = urlImagen ?: "",
    category = seccion ?: "",
    date = fechaPublicacion ?: "",
    title = titulo ?: "",
    summary = resumen ?: "",
    type = SearchResultType.BASE
)

/**
 * Opinion results always get an empty summary, whatever the source holds.
 */
fun BusquedaResultadosOpinion.toSearchResult(): SearchResult = SearchResult(
    id = infostatsIdfp ?: Random.nextInt().toString(),
    imageUrl = urlImagen ?: "",
    category = seccion ?: "",
    date = fechaPublicacion ?: "",
    title = titulo ?: "",
    summary = "",
    type = SearchResultType.BASE
)

/**
 * This mapper differs from the other subtype mappers only in its type, PRINTED.
 */
fun BusquedaResultadosImpreso.toSearchResult(): SearchResult = SearchResult(
    id = infostatsIdfp ?: Random.nextInt().toString(),
    imageUrl = urlImagen ?: "",
    category = seccion ?: "",
    date = fechaPublicacion ?: "",
    title = titulo ?: "",
    summary = resumen ?: "",
    type = SearchResultType.PRINTED
)

fun BusquedaResultadosVideo.toSearchResult(): SearchResult = SearchResult(
    id = infostatsIdfp ?: Random.nextInt().toString(),
    imageUrl = urlImagen ?: "",
    category = seccion ?: "",
    date = fechaPublicacion ?: "",
    title = titulo ?: "",
    summary = resumen ?: "",
    type = SearchResultType.VIDEO
)

fun BusquedaResultadosFotogaleria.toSearchResult(): SearchResult = SearchResult(
    id = infostatsIdfp ?: Random.nextInt().toString(),
    imageUrl = urlImagen ?: "",
    category = seccion ?: "",
    date = fechaPublicacion ?: "",
    title = titulo ?: "",
    summary = resumen ?: "",
    type = SearchResultType.PHOTO
)
