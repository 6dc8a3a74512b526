/*
 * Holds one serializable element with text, content and type strings.
 */
package com.tallevel.noticiasplay.appmenu.data

import kotlinx.serialization.Serializable

/**
 * Because icon and idicon default to null, decoding accepts input that omits them.
 */
@Serializable
data class Elemento(
    val contenido: String,
    val icon: String? = null,
    val idicon: String? = null,
    val text: String,
    val tipo: String
)
