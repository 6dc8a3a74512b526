/*
 * Holds the column names of the adConfigNoticias table and the SQL that creates it. onUpgrade
 * drops the table and rebuilds it through onCreate, so every stored row is lost on any version
 * change.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

object AdConfigNoticiasTable {
    const val TABLE_NAME = "adConfigNoticias"
    const val ID_SECCION = "IdSeccion"
    const val AD_TYPE = "adType"
    const val AD_BROWSEOUT = "adBrowseOut"
    const val AD_SHOWALWAYS = "adShowAlways"
    const val POSICION = "Posicion"
    const val ID = "IdConfig"
    const val ARR_TOP = "ArrTopPadding"
    const val ARR_NEXUS_INDEX = "ArrNexusIndex"

    @JvmStatic
    fun onCreate(db: SQLiteDatabase) {
        // Posicion is the only NOT NULL column and there is no primary key, so rows repeating the
        // same section and ad type are accepted.
        db.execSQL(
            "CREATE TABLE $TABLE_NAME" +
                    " (" +
                    "$ID_SECCION INTEGER, " +
                    "$AD_TYPE INTEGER, " +
                    "$AD_BROWSEOUT INTEGER," +
                    " $AD_SHOWALWAYS INTEGER," +
                    " $POSICION TEXT NOT NULL," +
                    " $ARR_TOP INTEGER," +
                    " $ARR_NEXUS_INDEX TEXT);"
        )
    }

    @JvmStatic
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }
}
