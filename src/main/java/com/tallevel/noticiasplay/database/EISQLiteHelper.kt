/*
 * Opens the print-edition database file, kept apart from the main one. Every table carries an Hoy
 * column: 1 for today's edition, 0 for the previous edition being browsed, so both can be stored
 * at once. The menu rows are kept per edition date. An upgrade drops and recreates the tables.
 */
package com.tallevel.noticiasplay.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class EISQLiteHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $T_SECCION (IdSeccion TEXT, IdPublicacion INTEGER, Nombre TEXT, " +
                    "FechaPublicacion TEXT, UrlImgPortada TEXT, Libre INTEGER, Orden INTEGER, " +
                    "Hoy INTEGER, PRIMARY KEY(IdSeccion, Hoy))"
        )
        db.execSQL(
            "CREATE TABLE $T_PAGINA (IdPagina TEXT, IdSeccion TEXT, Numero INTEGER, UrlImagen TEXT, " +
                    "UrlPdf TEXT, Hoy INTEGER, PRIMARY KEY(IdPagina, IdSeccion, Hoy))"
        )
        db.execSQL(
            "CREATE TABLE $T_ARTICULO (IdArticulo TEXT, IdPagina TEXT, Posicion INTEGER, Titulo TEXT, " +
                    "Resumen TEXT, Texto TEXT, Autor TEXT, UrlImagen TEXT, Tipowss TEXT, Hoy INTEGER, " +
                    "PRIMARY KEY(IdArticulo, IdPagina, Hoy))"
        )
        db.execSQL(
            "CREATE TABLE $T_MENU (IdSeccion TEXT, Nombre TEXT, Fecha TEXT, UrlImgPortada TEXT, " +
                    "Orden INTEGER, PRIMARY KEY(IdSeccion, Fecha))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (t in arrayOf(T_SECCION, T_PAGINA, T_ARTICULO, T_MENU)) {
            db.execSQL("DROP TABLE IF EXISTS $t")
        }
        onCreate(db)
    }

    companion object {
        const val DB_NAME = "edicionimpresa.db"
        const val DB_VERSION = 1
        const val T_SECCION = "EISeccion"
        const val T_PAGINA = "EIPagina"
        const val T_ARTICULO = "EIArticulo"
        const val T_MENU = "EIMenu"
    }
}
