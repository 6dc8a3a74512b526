/*
 * Defines the column names of PrimeTable and the SQL to create it. Each row links a news and
 * product id to a media type, a video type, video and provider ids, image, title, summary,
 * category, share path, caption and program fields. upgrade drops and recreates the table, so
 * stored rows do not survive a version change.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

/*
 * Object is a keyword introduced in Kotlin that defines a
 * Singleton class and give us Singleton behavior for free.
 * @JvmStatic annotation Marks the component as a static method or field in the generated Java class
 */
object PrimeTable {

    const val T_NAME = "PrimeTable"
    const val C_ID = "Id"
    const val C_NEWS_ID = "NewsId"
    const val C_PRODUCT_ID = "ProductId"
    const val C_MEDIA_TYPE = "MediaType"
    const val C_TIPO_VIDEO = "TipoVideo"
    const val C_IS3IDFP = "Is3idfp"
    const val C_IS3FECHAPUB = "Is3fechapub"
    const val C_VIDEO_URL = "VideoUrl"
    const val C_PROVIDER_ID_VIDEO = "ProviderIdVideo"
    const val C_CATEGORIA = "Categoria"
    const val C_IMAGEN_URL = "ImagenUrl"
    const val C_TITULO = "Titulo"
    const val C_RESUMEN = "Resumen"
    const val C_DISCOVER_URL = "DiscoverUrl"
    const val C_SHARE_PATH = "SharePath"
    const val C_PIE = "Pie"
    const val C_ID_CAT_PROGRAMA = "idCatPrograma"
    const val C_ID_PROGRAMA = "idPrograma"
    const val C_FEED_URL = "feedUrl"

    private const val TEXT = " TEXT, "
    private const val INTEGER = " INTEGER, "


    @JvmStatic
    fun create(db: SQLiteDatabase) {
                    // Id is a plain INTEGER, not a primary key, and no key is declared. Rows with
                    // the same Id or NewsId can therefore repeat, and every column may be null.
                    db.execSQL(
            "CREATE TABLE ${T_NAME} " +
                    "($C_ID INTEGER," +
                    " $C_NEWS_ID INTEGER," +
                    " ${C_PRODUCT_ID} INTEGER," +
                    " $C_MEDIA_TYPE INTEGER," +
                    " $C_TIPO_VIDEO INTEGER, " +
                    "${C_IS3IDFP} TEXT, " +
                    "${C_IS3FECHAPUB} TEXT, " +
                    "${C_VIDEO_URL} TEXT," +
                    " $C_PROVIDER_ID_VIDEO TEXT," +
                    " $C_CATEGORIA TEXT," +
                    " $C_IMAGEN_URL TEXT," +
                    " $C_TITULO TEXT," +
                    " $C_RESUMEN TEXT," +
                    " ${C_DISCOVER_URL} TEXT," +
                    " $C_SHARE_PATH TEXT," +
                    " $C_PIE TEXT," +
                    " $C_ID_CAT_PROGRAMA INTEGER," +
                    " $C_ID_PROGRAMA INTEGER," +
                    " $C_FEED_URL TEXT);"
        )
    }


    fun upgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $T_NAME")
        create(db)
    }

}
