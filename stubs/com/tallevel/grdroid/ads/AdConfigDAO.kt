/*
 * Stand-in for the maker's grdroid library (not published): keeps ad configs and the catalog
 * (default keywords and placements by index) in its own tables of the app's database, and builds
 * configs from them. Every getConfig returns a config, empty when nothing is stored.
 */
package com.tallevel.grdroid.ads

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log

class AdConfigDAO(private val db: SQLiteDatabase, private val debug: Boolean) {

    init {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS grd_adconfig (Posicion TEXT NOT NULL, IdApp TEXT NOT NULL DEFAULT '', " +
                "Url TEXT, AdType INTEGER, AdBrowseOut INTEGER, AdShowAlways INTEGER, ArrNexusIndex TEXT, " +
                "ArrTopPadding TEXT, Title TEXT, Timestamp INTEGER DEFAULT 0, PRIMARY KEY (Posicion, IdApp))"
        )
        db.execSQL("CREATE TABLE IF NOT EXISTS grd_nexus_keyword (IdApp TEXT, Name TEXT, Value TEXT)")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS grd_nexus_placement (IdApp TEXT, ItemIndex TEXT, Id TEXT, " +
                "Width INTEGER, Height INTEGER, TopPadding INTEGER)"
        )
    }

    fun hasAdConfigs(): Boolean = count("SELECT COUNT(*) FROM grd_adconfig") > 0

    fun hasPlacements(): Boolean = count("SELECT COUNT(*) FROM grd_nexus_placement") > 0

    private fun count(sql: String): Long = db.rawQuery(sql, null).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }

    fun saveAdConfigs(adConfigs: List<AdConfig>): Boolean {
        db.beginTransaction()
        return try {
            for (adc in adConfigs) {
                val v = ContentValues()
                v.put("Posicion", adc.posicion ?: "")
                v.put("IdApp", "")
                v.put("Url", adc.url)
                v.put("AdType", adc.adType)
                v.put("AdBrowseOut", adc.adBrowseOut)
                v.put("AdShowAlways", if (adc.adShowAlways) 1 else 0)
                v.put("ArrNexusIndex", adc.arrNexusIndex?.joinToString(","))
                v.put("ArrTopPadding", adc.arrTopPadding?.joinToString(","))
                v.put("Title", adc.title)
                db.insertWithOnConflict("grd_adconfig", null, v, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            Log.e(TAG, "saveAdConfigs() ${e.message}")
            false
        } finally {
            db.endTransaction()
        }
    }

    fun saveNexusCatalog(keywords: List<Keyword>, placements: List<Placement>, idApp: String?): Boolean {
        val app = idApp ?: ""
        db.beginTransaction()
        return try {
            db.delete("grd_nexus_keyword", "IdApp = ?", arrayOf(app))
            db.delete("grd_nexus_placement", "IdApp = ?", arrayOf(app))
            for (k in keywords) {
                val v = ContentValues()
                v.put("IdApp", app)
                v.put("Name", k.name)
                v.put("Value", k.value)
                db.insert("grd_nexus_keyword", null, v)
            }
            placements.forEachIndexed { i, p ->
                val v = ContentValues()
                v.put("IdApp", app)
                v.put("ItemIndex", i.toString())
                v.put("Id", p.id)
                v.put("Width", p.width)
                v.put("Height", p.height)
                v.put("TopPadding", p.topPadding)
                db.insert("grd_nexus_placement", null, v)
            }
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            Log.e(TAG, "saveNexusCatalog() ${e.message}")
            false
        } finally {
            db.endTransaction()
        }
    }

    fun saveTimestamp(name: String, timestamp: Long): Boolean {
        val v = ContentValues()
        v.put("Timestamp", timestamp)
        if (db.update("grd_adconfig", v, "Posicion = ?", arrayOf(name)) > 0) return true
        v.put("Posicion", name)
        v.put("IdApp", "")
        return db.insert("grd_adconfig", null, v) != -1L
    }

    fun getConfig(posicion: String): AdConfig = read(posicion, null)

    fun getConfig(posicion: String, idApp: String): AdConfig = read(posicion, idApp)

    fun getConfig(arrNexusIndex: Array<String>?, url: String?, adType: Int, idApp: String): AdConfig =
        build(arrNexusIndex, url, adType, 0, idApp, null)

    fun getConfig(arrNexusIndex: Array<String>?, url: String?, adType: Int, adBrowseOut: Int, idApp: String): AdConfig =
        build(arrNexusIndex, url, adType, adBrowseOut, idApp, null)

    fun getConfig(arrNexusIndex: Array<String>?, url: String?, adType: Int, idApp: String, name: String?): AdConfig =
        build(arrNexusIndex, url, adType, 0, idApp, name)

    /** A copy of adc with the catalog's placements for its indexes; an empty config for null. */
    fun getConfig(adc: AdConfig?, idApp: String): AdConfig {
        if (adc == null) return AdConfig()
        val res = build(adc.arrNexusIndex, adc.url, adc.adType, adc.adBrowseOut, idApp, adc.posicion)
        res.adShowAlways = adc.adShowAlways
        res.arrTopPadding = adc.arrTopPadding
        res.title = adc.title
        res.index = adc.index
        res.position = adc.position
        return res
    }

    private fun build(arrNexusIndex: Array<String>?, url: String?, adType: Int, adBrowseOut: Int, idApp: String, name: String?): AdConfig {
        val adc = AdConfig()
        adc.posicion = name
        adc.arrNexusIndex = arrNexusIndex
        adc.url = url
        adc.adType = adType
        adc.adBrowseOut = adBrowseOut
        adc.arrPlacements = placements(arrNexusIndex, idApp)
        return adc
    }

    private fun placements(indexes: Array<String>?, idApp: String): MutableList<Placement> {
        val res = ArrayList<Placement>()
        if (indexes == null) return res
        for (idx in indexes) {
            db.rawQuery(
                "SELECT Id, Width, Height, TopPadding FROM grd_nexus_placement WHERE ItemIndex = ? AND IdApp IN (?, '')",
                arrayOf(idx.trim(), idApp)
            ).use { c ->
                if (c.moveToFirst()) res.add(Placement(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3)))
            }
        }
        return res
    }

    private fun read(posicion: String, idApp: String?): AdConfig {
        val adc = AdConfig()
        adc.posicion = posicion
        val sql = "SELECT Url, AdType, AdBrowseOut, AdShowAlways, ArrNexusIndex, ArrTopPadding, Title, IdApp " +
            "FROM grd_adconfig WHERE Posicion = ?" + (if (idApp != null) " AND IdApp IN (?, '') ORDER BY IdApp DESC" else "")
        val args = if (idApp != null) arrayOf(posicion, idApp) else arrayOf(posicion)
        db.rawQuery(sql, args).use { c ->
            if (c.moveToFirst()) {
                adc.url = c.getString(0)
                adc.adType = c.getInt(1)
                adc.adBrowseOut = c.getInt(2)
                adc.adShowAlways = c.getInt(3) != 0
                adc.arrNexusIndex = c.getString(4)?.split(",")?.filter { it.isNotEmpty() }?.toTypedArray()
                adc.arrTopPadding = c.getString(5)?.split(",")?.filter { it.isNotEmpty() }?.toTypedArray()
                adc.title = c.getString(6)
                adc.arrPlacements = placements(adc.arrNexusIndex, c.getString(7) ?: "")
            }
        }
        return adc
    }

    companion object {
        private const val TAG = "AdConfigDAO"
    }
}
