/*
 * Holds the column names of the Noticias table and the SQL to create and drop it. Each row is
 * keyed by id and carries the item's product, type, titles, summary, dates, canonical and share
 * URLs, media counts, audio fields and ad settings. Unlike the other tables, there is no upgrade
 * method: delete only drops the table, so callers must pair it with create before the table is
 * used again.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

object NoticiasTable {
    const val TABLE_NAME = "Noticias"

    /**
     * id is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid. An insert without an
     * id gets the next free value, and an insert reusing an existing id fails under default
     * conflict handling.
     */
    const val COL_ID = "id"
    const val COL_IDPRODUCTO = "idproducto"
    const val COL_TIPO = "tipo"
    const val COL_LIBRE = "libre"
    const val COL_TITULO = "titulo"
    const val COL_RESUMEN = "resumen"
    const val COL_CATEGORIA = "categoria"
    const val COL_FECHA_PUB = "fechaPub"
    const val COL_URL_CANONICA = "urlc"
    const val COL_CX_SITEINDEX = "siteIndex"
    const val COL_TIPO_FORMATO = "tipoFormato"
    const val COL_IMAGEN = "imagen"
    const val COL_IS3IDFP = "is3idfp"
    const val COL_IS3FECHA = "is3fechapub"
    const val COL_SHARE_PATH = "sharePath"
    /**
     * totalComentarios is declared TEXT while the gallery and video totals are INTEGER, so
     * SQLite's type affinity stores numbers written here as text.
     */
    const val COL_TOT_COMENTARIOS = "totalComentarios"
    const val COL_TOT_FOTOGALERIAS = "totalFotogalerias"
    const val COL_TOT_VIDEOS = "totalVideos"
    const val COL_ID_PROGRAMA = "idPrograma"
    const val COL_ID_CAT_PROGRAMA = "idCatPrograma"
    const val COL_FEED_URL = "feedUrl"
    const val COL_IT = "it"
    const val COL_PORIGEN = "origen"
    const val COL_IDPLAZA = "idplaza"
    const val COL_TIPOELEMENTO = "tipoelemento"
    const val COL_TITULO_NOTA = "tituloNota"
    const val COL_AUTOR = "autor"
    const val COL_CIUDAD = "ciudad"
    const val COL_FECHA_HORA = "fechaHora"
    const val COL_CONTENIDO = "contenido"
    const val COL_MP3 = "mp3"
    const val COL_MP3_TIPOWSS = "mp3Tipowss"
    const val COL_ID_EDITORIALISTA = "idEditorialista"
    const val COL_OAS = "isOas"
    const val COL_AD_TYPE = "adType"
    const val COL_AD_BROWSER_OUT = "adBrowseOut"
    const val COL_ADD_DATA = "addData"
    const val COL_ARR_NEXUS_INDEX = "arrNexusIndex"
    const val COL_AD_SHOW_ALWAYS = "adShowAlways"
    /**
     * aspectoAlto is the only REAL column, so it keeps fractional values.
     */
    const val COL_ASPECTO_ALTO = "aspectoAlto"
    const val COL_URL = "url"

    @JvmStatic
    fun create(db: SQLiteDatabase) {
        // tipo is the only column declared NOT NULL, so an insert without it fails, while every
        // other column may be left out.
        val query = "CREATE TABLE $TABLE_NAME (" +

                "$COL_ID INTEGER PRIMARY KEY, " +
                "$COL_IDPRODUCTO INTEGER, " +
                "$COL_TIPO INTEGER NOT NULL, " +
                "$COL_LIBRE INTEGER, " +
                "$COL_TITULO TEXT, " +
                "$COL_RESUMEN TEXT, " +
                "$COL_CATEGORIA TEXT, " +
                "$COL_FECHA_PUB TEXT, " +
                "$COL_URL_CANONICA TEXT, " +
                "$COL_CX_SITEINDEX INTEGER, " +
                "$COL_TIPO_FORMATO TEXT, " +
                "$COL_IMAGEN TEXT, " +
                "$COL_IS3IDFP TEXT, " +
                "$COL_IS3FECHA TEXT, " +
                "$COL_SHARE_PATH TEXT, " +
                "$COL_TOT_COMENTARIOS TEXT, " +
                "$COL_TOT_FOTOGALERIAS INTEGER, " +
                "$COL_TOT_VIDEOS INTEGER, " +
                "$COL_ID_PROGRAMA INTEGER, " +
                "$COL_ID_CAT_PROGRAMA INTEGER, " +
                "$COL_FEED_URL TEXT, " +
                "$COL_IT TEXT, " +
                "$COL_PORIGEN TEXT, " +
                "$COL_IDPLAZA TEXT, " +
                "$COL_TIPOELEMENTO TEXT, " +
                "$COL_TITULO_NOTA TEXT, " +
                "$COL_AUTOR TEXT, " +
                "$COL_CIUDAD TEXT, " +
                "$COL_FECHA_HORA TEXT, " +
                "$COL_CONTENIDO TEXT, " +
                "$COL_MP3 TEXT, " +
                "$COL_MP3_TIPOWSS TEXT, " +
                "$COL_ID_EDITORIALISTA TEXT, " +
                "$COL_OAS INTEGER, " +
                "$COL_AD_TYPE INTEGER, " +
                "$COL_AD_BROWSER_OUT INTEGER, " +
                "$COL_ADD_DATA INTEGER, " +
                "$COL_ARR_NEXUS_INDEX TEXT, " +
                "$COL_AD_SHOW_ALWAYS INTEGER, " +
                "$COL_ASPECTO_ALTO REAL, " +
                "$COL_URL TEXT" +
                ");"

        db.execSQL(query)

    }

    @JvmStatic
    fun delete(db: SQLiteDatabase) {
        // Drops without recreating, so create must follow before any further query on this table.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
    }

}
