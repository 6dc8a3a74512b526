/*
 * Defines the column names of RelacionadosTable, whose rows each link an item to a parent id, and
 * the SQL to create it. Each row stores the item's URL, identifiers, share path, title, summary,
 * category, image, comments, hour, audio URL and share path, and product id. onUpgrade drops and
 * recreates the table, so all rows are lost on any version change.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

/*
 * Object is a keyword introduced in Kotlin that defines a
 * Singleton class and give us Singleton behavior for free.
 * @JvmStatic annotation Marks the component as a static method or field in the generated Java class
 */
object RelacionadosTable {

    const val T_NAME = "RelacionadosTable"
    const val C_ID = "Id"
    const val C_PARENT_ID = "ParentId"
    const val C_REL2 = "IsRel2"
    const val C_URL = "Url"
    const val C_IS3_IDFP = "Is3Idfp"
    const val C_IS3_FECHAPUB = "Is3FechaPub"
    const val C_SHARE_PATH = "SharePath"
    const val C_TITLE = "Title"
    const val C_SUMMARY = "Summary"
    const val C_CATEGORY = "Category"
    const val C_IT = "It"
    const val C_URL_IMAGE = "UrlImage"
    const val C_COMMENTS = "Comments"
    const val C_HOUR = "Hour"
    const val C_MP3_URL = "Mp3Url"
    const val C_MP3_SHARE_PATH = "Mp3SharePath"
    const val C_PRODUCT_ID = "ProductId"


    @JvmStatic
    fun create(db: SQLiteDatabase){
        // The key (Id, ParentId) lets one item appear under several parents but only once under
        // each. Re-inserting the same pair fails unless the caller chooses a conflict strategy.
        // The It column is INTEGER here, while Noticias and FavoritosFotos declare it as TEXT.
        db.execSQL(
            "CREATE TABLE ${T_NAME}" +
                                " (${C_ID} INTEGER, " +
                                    "${C_PARENT_ID} INTEGER, " +
                                    "${C_REL2} INTEGER, " +
                                    "${C_URL} TEXT, " +
                                    "${C_IS3_IDFP} TEXT, " +
                                    "${C_IS3_FECHAPUB} TEXT, " +
                                    "${C_SHARE_PATH} TEXT, " +
                                    "${C_TITLE} TEXT, " +
                                    "${C_SUMMARY} TEXT, " +
                                    "${C_CATEGORY} TEXT, " +
                                    "${C_IT} INTEGER, " +
                                    "${C_URL_IMAGE} TEXT, " +
                                    "${C_COMMENTS} TEXT, " +
                                    "${C_HOUR} TEXT, " +
                                    "${C_MP3_URL} TEXT, " +
                                    "${C_MP3_SHARE_PATH} TEXT, " +
                                    "$C_PRODUCT_ID INTEGER, " +
                                    "PRIMARY KEY (${C_ID},${C_PARENT_ID})" +
                                ");")
    }

    /**
     * Called for any version pair; it does not copy existing rows into the new table.
     */
    @JvmStatic
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $T_NAME")
        create(db)
    }
}
