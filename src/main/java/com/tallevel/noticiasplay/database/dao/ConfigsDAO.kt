/*
 * Reads and writes the Config table (name, value, persist), where the splash stores the server's
 * configuration. The lists the app shows from the configuration (right menu, plecas, tutorial,
 * social networks, start messages) and the CX site ids are JSON values of this table:
 *  - "menu_derecho": [{titulo, contenido, tipo, idIcon, urlIcono, expModuleId, expOpenByDef, libre}]
 *  - "plecas": [{url, pack, imagen, secciones}]
 *  - "tutorial": [{id, titulo, texto}]
 *  - "redes_sociales": [{id, idIcon, nombre, iconografia, url}]
 *  - "mensajes": [{id, titulo, texto, url}]
 *  - "cx_sites": {"<siteIndex>": "<site id>"}
 * A missing or malformed value reads as an empty list or an empty string.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.MensajeInicio
import com.tallevel.noticiasplay.objects.PlecaCineguia
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.objects.Tutorial
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConfigsDAO(private val db: SQLiteDatabase) {

    /**
     * Value of the config, or "" when it is not stored.
     */
    fun getConfig(name: String): String {
        var value = ""
        try {
            db.query(TABLE, arrayOf("value"), "name = ?", arrayOf(name), null, null, null).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) value = c.getString(0)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "getConfig($name): " + e.message)
        }
        return value
    }

    fun saveConfig(name: String?, value: String, persist: Boolean): Boolean {
        if (name == null) return false
        val values = ContentValues().apply {
            put("name", name)
            put("value", value)
            put("persist", if (persist) 1 else 0)
        }
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /**
     * Saves every row (keys name, value, persist) in one transaction; a row with the name of a
     * stored config replaces it.
     */
    fun saveConfigs(configs: List<ContentValues>?): Boolean {
        if (configs.isNullOrEmpty()) return false
        db.beginTransaction()
        try {
            for (values in configs) {
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e(TAG, "saveConfigs(): " + e.message)
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    val menuDerecho: List<ItemMenuDerecho>
        get() = readList(MENU_DERECHO) { o ->
            ItemMenuDerecho().apply {
                titulo = o.optString("titulo")
                contenido = o.optString("contenido")
                tipo = o.optInt("tipo")
                idIcon = o.optInt("idIcon")
                urlIcono = o.optString("urlIcono")
                expModuleId = o.optString("expModuleId")
                expOpenByDef = o.optBoolean("expOpenByDef")
                isLibre = o.optBoolean("libre")
            }
        }

    val plecasAplicacion: List<PlecaCineguia>
        get() = readList(PLECAS) { o ->
            PlecaCineguia().apply {
                url = o.optString("url")
                pack = o.optString("pack")
                imagen = o.optString("imagen")
                secciones = o.optString("secciones")
            }
        }

    val tutorial: List<Tutorial>
        get() = readList(TUTORIAL) { o ->
            Tutorial().apply {
                id = o.optInt("id")
                titulo = o.optString("titulo")
                texto = o.optString("texto")
            }
        }

    val redesSociales: List<RedSocial>
        get() = readList(REDES_SOCIALES) { o ->
            RedSocial().apply {
                id = o.optInt("id")
                idIcon = o.optInt("idIcon")
                nombre = o.optString("nombre")
                iconografia = o.optString("iconografia")
                url = o.optString("url")
            }
        }

    val mensajes: List<MensajeInicio>
        get() = readList(MENSAJES) { o ->
            MensajeInicio().apply {
                id = o.optInt("id")
                titulo = o.optString("titulo")
                texto = o.optString("texto")
                url = o.optString("url")
            }
        }

    /**
     * Site id for the site index, from the "cx_sites" object; "" when it is not there.
     */
    fun getCXSitesId(siteIndex: String): String {
        val json = getConfig(CX_SITES)
        if (json.isEmpty()) return ""
        return try {
            JSONObject(json).optString(siteIndex)
        } catch (e: JSONException) {
            Log.e(TAG, "getCXSitesId(): " + e.message)
            ""
        }
    }

    private fun <T> readList(name: String, build: (JSONObject) -> T): List<T> {
        val list = mutableListOf<T>()
        val json = getConfig(name)
        if (json.isEmpty()) return list
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { list.add(build(it)) }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "readList($name): " + e.message)
        }
        return list
    }

    companion object {
        private const val TAG = "ConfigsDAO"
        private const val TABLE = "Config"
        const val MENU_DERECHO = "menu_derecho"
        const val PLECAS = "plecas"
        const val TUTORIAL = "tutorial"
        const val REDES_SOCIALES = "redes_sociales"
        const val MENSAJES = "mensajes"
        const val CX_SITES = "cx_sites"
    }
}
