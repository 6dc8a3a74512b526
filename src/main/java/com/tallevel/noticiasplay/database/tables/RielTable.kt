/*
 * Defines the SQLite schema for the Rieles table. Other code uses its column name constants to
 * build queries, and create and delete run the table's DDL through execSQL. delete drops the table
 * only if it exists, so calling delete and then create rebuilds an empty table without failing on
 * a fresh database.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

/**
* Enlista los campos de la tabla Rieles
 */

object RielTable {

    const val TABLE_NAME: String = "Rieles"
    const val COL_ID_RIEL: String = "rielId"
    const val COL_ID_NEWS: String = "newsId"
    const val COL_ID_PRODUCT: String = "productId"
    const val COL_ORDER: String = "position"
    const val COL_STYLE_ID = "styleId"
    const val COL_STYLE_BKG_COLOR = "styleBkgColor"
    const val COL_STYLE_TXT_COLOR = "styleTxtColor"

    @JvmStatic
    fun create(db: SQLiteDatabase) {

        val sb = StringBuilder()
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
            .append(COL_ID_RIEL).append(" INTEGER NOT NULL, ")
            .append(COL_ID_NEWS).append(" INTEGER NOT NULL, ")
            .append(COL_ID_PRODUCT).append(" INTEGER NOT NULL, ")
            .append(COL_ORDER).append(" INTEGER NOT NULL, ")
            .append(COL_STYLE_ID).append(" INTEGER NOT NULL, ")
            .append(COL_STYLE_BKG_COLOR).append(" TEXT, ")
            .append(COL_STYLE_TXT_COLOR).append(" TEXT, ")
            .append("PRIMARY KEY(")
            .append(COL_ID_RIEL).append(", ")
            .append(COL_ID_NEWS).append("));")

        db.execSQL(sb.toString())

    }

    @JvmStatic
    fun delete(db: SQLiteDatabase) {

        val sb = StringBuilder()
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME)

        db.execSQL(sb.toString())

    }

}
