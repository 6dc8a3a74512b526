/*
 * Holds a serializable named group with its Elemento list and an expanded flag.
 */
package com.tallevel.noticiasplay.appmenu.data

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires all three.
 */
@Serializable
data class Grupo(
    val elementos: List<Elemento>,
    val nombre: String,
    val expanded: Boolean
)
