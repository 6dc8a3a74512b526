/*
 * Describes the NoticiasSeccion table, which places news items within sections. Each placement has
 * a default position, four position and size columns lettered A to D, style id and name, colour
 * strings, and width and height pairs for small, regular and big sizes. create builds the table
 * and delete only drops it, so a caller that needs an empty table must call create after delete.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

object NoticiasSeccionTable {
    const val TABLE_NAME = "NoticiasSeccion"

    const val COL_SECTIONID = "sectionId"
    const val COL_SECTION_UID = "sectionUid"
    const val COL_NEWSID = "newsId"
    const val COL_IDPRODUCTO = "productId"
    const val COL_CONTENT_TYPE = "contentType"
    const val COL_POS = "posDefault"
    const val COL_POS_A = "posA"
    const val COL_POS_B = "posB"
    const val COL_POS_C = "posC"
    const val COL_POS_D = "posD"
    const val COL_SIZE_A = "sizeA"
    const val COL_SIZE_B = "sizeB"
    const val COL_SIZE_C = "sizeC"
    const val COL_SIZE_D = "sizeD"
    const val COL_STYLE_NAME = "styleName"
    const val COL_STYLE_ID = "styleId"
    const val COL_RIELCOLOR = "rielColor"
    const val COL_SCOLOR = "color"
    const val COL_SBORDERCOLOR = "borderColor"
    const val COL_TEXTCOLOR = "textColor"
    const val COL_CSIZE_SMALL_WIDTH = "csizeSmallWidth"
    const val COL_CSIZE_SMALL_HEIGHT = "csizeSmallHeight"
    const val COL_CSIZE_REGULAR_WIDTH = "csizeRegularWidth"
    const val COL_CSIZE_REGULAR_HEIGHT = "csizeRegularHeight"
    const val COL_CSIZE_BIG_WIDTH = "csizeBigWidth"
    const val COL_CSIZE_BIG_HEIGHT = "csizeBigHeight"

    @JvmStatic
    fun create(db: SQLiteDatabase) {
        // The key (sectionId, newsId) lets one news item sit in several sections but only once in
        // each. posDefault must be set, while the lettered positions and sizes may be null. The
        // colour columns are stored as TEXT.
        val query = "CREATE TABLE $TABLE_NAME (" +

                "$COL_SECTIONID INTEGER NOT NULL, " +
                "$COL_SECTION_UID INTEGER, " +
                "$COL_NEWSID INTEGER NOT NULL, " +
                "$COL_IDPRODUCTO INTEGER NOT NULL, " +
                "$COL_CONTENT_TYPE INTEGER, " +
                "$COL_POS INTEGER NOT NULL, " +
                "$COL_POS_A INTEGER, " +
                "$COL_POS_B INTEGER, " +
                "$COL_POS_C INTEGER, " +
                "$COL_POS_D INTEGER, " +
                "$COL_SIZE_A INTEGER, " +
                "$COL_SIZE_B INTEGER, " +
                "$COL_SIZE_C INTEGER, " +
                "$COL_SIZE_D INTEGER, " +
                "$COL_STYLE_ID INTEGER, " +
                "$COL_STYLE_NAME TEXT, " +
                "$COL_RIELCOLOR TEXT, " +
                "$COL_SCOLOR TEXT, " +
                "$COL_SBORDERCOLOR TEXT, " +
                "$COL_TEXTCOLOR TEXT, " +
                "$COL_CSIZE_SMALL_WIDTH INTEGER, " +
                "$COL_CSIZE_SMALL_HEIGHT INTEGER, " +
                "$COL_CSIZE_REGULAR_WIDTH INTEGER, " +
                "$COL_CSIZE_REGULAR_HEIGHT INTEGER, " +
                "$COL_CSIZE_BIG_WIDTH INTEGER, " +
                "$COL_CSIZE_BIG_HEIGHT INTEGER, " +
                "PRIMARY KEY ($COL_SECTIONID, $COL_NEWSID) " +
                ");"

        db.execSQL(query)
    }

    @JvmStatic
    fun delete(db: SQLiteDatabase) {
        // IF EXISTS lets delete run even when the table was never created.
        val query = "DROP TABLE IF EXISTS $TABLE_NAME"
        db.execSQL(query)
    }

}
