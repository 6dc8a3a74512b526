/*
 * Defines the column names of ArticleAdsTable, whose rows are keyed by news id and item index,
 * together with the SQL that creates it. onUpgrade drops and recreates the table, discarding every
 * row whatever the version numbers.
 */
package com.tallevel.noticiasplay.database.tables

import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

/*
 * Object is a keyword introduced in Kotlin that defines a
 * Singleton class and give us Singleton behavior for free.
 * @JvmStatic annotation Marks the component as a static method or field in the generated Java class
 */
object ArticleAdsTable {

    const val T_NAME = "ArticleAdsTable"
    const val C_NEWS_ID = "NewsId"
    const val C_PRODUCT_ID = "ProductId"
    const val C_INDEX = "ItemIndex"
    const val C_URL = "Url"
    const val C_ARR_NEXUS_INDEX = "ArrNexusIndex"
    const val C_AD_TYPE = "AdType"
    const val C_AD_BROWSE_OUT = "AdBrowseOut"

    private const val INTEGER = " INTEGER, "


    @JvmStatic
    fun create(db: SQLiteDatabase) {
        // The composite key lets each NewsId hold many rows but only one per ItemIndex. Inserting
        // the same pair again fails unless the caller chooses a conflict strategy such as replace.
        db.execSQL("CREATE TABLE $T_NAME (" +
                        "$C_NEWS_ID INTEGER, " +
                        "$C_PRODUCT_ID INTEGER," +
                        " $C_INDEX INTEGER," +
                        " $C_URL TEXT," +
                        " $C_ARR_NEXUS_INDEX TEXT," +
                        " $C_AD_TYPE INTEGER," +
                        " $C_AD_BROWSE_OUT INTEGER," +
                        " PRIMARY KEY($C_NEWS_ID, $C_INDEX));")
    }

    @JvmStatic
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $T_NAME")
        create(db)
    }

}
