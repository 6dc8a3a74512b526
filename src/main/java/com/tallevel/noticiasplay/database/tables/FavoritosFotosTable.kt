/*
 * Names the columns of the FavoritosFotos table and creates it. onUpgrade drops the table and
 * recreates it empty.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

object FavoritosFotosTable {
    const val TABLE_NAME = "FavoritosFotos"


    @JvmField
    val ID_ARTICULO = "IdArticulo"
    @JvmField
    val ID_PRODUCTO = "IdProducto"
    @JvmField val ORDER = "Position"
    @JvmField val URL_IMAGE = "UrlImage"
    @JvmField val PIE = "Pie"
    @JvmField val IT = "it"
    @JvmField val SHARE_PATH = "sharePath"

    @JvmStatic
    fun create(db: SQLiteDatabase) {
        // Article id, product id and Position must be set, but no key is declared, so the same
        // photo position can be stored more than once.
        db.execSQL("CREATE TABLE ${TABLE_NAME}" +
                        " ($ID_ARTICULO INTEGER NOT NULL, " +
                        "$ID_PRODUCTO INTEGER NOT NULL, " +
                        "$ORDER INTEGER NOT NULL, " +
                        "$URL_IMAGE TEXT, " +
                        "$PIE TEXT, " +
                        "$IT TEXT, " +
                        "$SHARE_PATH TEXT " +
                        ");")
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        create(db)
    }

}
