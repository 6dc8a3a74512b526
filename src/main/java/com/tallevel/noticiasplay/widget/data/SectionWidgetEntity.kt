/*
 * Room row telling which section a home-screen widget shows: one row per widget id, replaced when
 * the widget is configured again.
 */
package com.tallevel.noticiasplay.widget.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "SectionWidget")
data class SectionWidgetEntity(
    @PrimaryKey val widgetId: Int,
    val sectionId: Int,
    val nombre: String?
)
