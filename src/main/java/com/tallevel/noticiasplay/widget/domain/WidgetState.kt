/*
 * What one home-screen news widget shows: the section's name, the loading and error flags and the
 * section's articles. Kept per widget as JSON through WidgetStateDefinition.
 */
package com.tallevel.noticiasplay.widget.domain

import kotlinx.serialization.Serializable

@Serializable
data class WidgetState(
    val nombre: String = "",
    val loading: Boolean = false,
    val error: Boolean = false,
    val articles: List<WidgetArticle> = emptyList()
)
