/*
 * Room access to the widget sections; Room generates the implementation.
 */
package com.tallevel.noticiasplay.widget.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SectionWidgetDao {
    /**
     * widgetId is the primary key, so configuring a widget again replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSectionWidget(sectionWidget: SectionWidgetEntity)

    /**
     * At most one row, as widgetId is the key; empty for an unconfigured widget.
     */
    @Query("SELECT * FROM SectionWidget WHERE widgetId = :widgetId")
    fun getSectionWidgetFromWidgetId(widgetId: Int): List<SectionWidgetEntity>

    /**
     * DISTINCT lists a section once even when several widgets show it.
     */
    @Query("SELECT DISTINCT sectionId FROM SectionWidget")
    fun getSectionIds(): List<Int>
}
