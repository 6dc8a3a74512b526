/*
 * Holds a single Room database for widget sections and survey answers. getDatabase builds it on
 * the first call and returns the cached instance on later calls.
 */
package com.tallevel.noticiasplay.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.tallevel.noticiasplay.surveys.data.local.SondeoRespuestaDao
import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity
import com.tallevel.noticiasplay.widget.data.SectionWidgetDao
import com.tallevel.noticiasplay.widget.data.SectionWidgetEntity

/**
 * DB Room para widget y sondeos
 *
 */
@Database(
    entities = [SectionWidgetEntity::class, SondeoRespuestaEntity::class],
    version = 6, exportSchema = false
)
abstract class RoomDB : RoomDatabase() {
    abstract fun sectionWidgetDao(): SectionWidgetDao
    abstract fun sondeoRespuestaDao(): SondeoRespuestaDao

    companion object {
        @Volatile
        private var INSTANCE: RoomDB? = null

        /**
         * The build allows queries on the main thread. When the version changes and no migration
         * exists, the tables are dropped and recreated, so stored widget sections and survey
         * answers are lost.
         */
        fun getDatabase(ctx: Context): RoomDB {
            if (INSTANCE == null) {
                synchronized(this) {
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(ctx, RoomDB::class.java, "noticiasplayroom")
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }

            return INSTANCE!!
        }
    }
}
