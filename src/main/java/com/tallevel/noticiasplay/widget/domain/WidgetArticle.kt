/*
 * Serializable widget article record in which every field except id may be null.
 */
package com.tallevel.noticiasplay.widget.domain

import kotlinx.serialization.Serializable

@Serializable
data class WidgetArticle(
    val name: String?,
    val id: Int,
    val imageUrl: String?,
    val date: String?,
    val author: String?
)
