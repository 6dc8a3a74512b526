/*
 * Sections of the print edition in the EISeccion table of the print-edition database, for today's
 * edition (Hoy = 1) or a previous one (Hoy = 0). A section read by id comes with its pages and
 * their articles.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.database.EISQLiteHelper
import com.tallevel.noticiasplay.objects.ImpresaSeccion

/**
 * Rows of both editions share EISeccion and are told apart by the Hoy text column written through
 * hoy(). Every query here filters on that flag.
 */
class SeccionEdicionImpresaDAO(private val db: SQLiteDatabase) {

    fun deleteSecciones(isToday: Boolean) {
        db.delete(EISQLiteHelper.T_SECCION, "Hoy = ?", arrayOf(hoy(isToday)))
    }

    /**
     * Counts page rows in EIPagina, not sections, for the chosen edition; an empty result reads 0.
     */
    fun getPaginasCount(isToday: Boolean): Int {
        db.rawQuery(
            "SELECT COUNT(*) FROM ${EISQLiteHelper.T_PAGINA} WHERE Hoy = ?", arrayOf(hoy(isToday))
        ).use { c -> return if (c.moveToFirst()) c.getInt(0) else 0 }
    }

    /**
     * The section with its pages and articles; an unknown id gives a section with no pages.
     */
    fun getSeccion(idSeccion: String, isToday: Boolean): ImpresaSeccion {
        // Starting from an empty ImpresaSeccion lets an unknown id return an object with default
        // fields instead of null.
        var seccion = ImpresaSeccion()
        db.query(
            EISQLiteHelper.T_SECCION, null, "IdSeccion = ? AND Hoy = ?",
            arrayOf(idSeccion, hoy(isToday)), null, null, null
        ).use { c ->
            if (c.moveToFirst()) seccion = buildSeccion(c)
        }
        // Pages are looked up by the requested id even when no section row matched, and each page
        // already holds its articles.
        seccion.paginas = PaginaEdicionImpresaDAO(db).obtenerPaginasPorSeccion(idSeccion, isToday)
        return seccion
    }

    fun getSeccionesIds(idPublicacion: Int, isToday: Boolean): Array<String> {
        val ids = mutableListOf<String>()
        // Ids come back in the sections' Orden; no match gives an empty array.
        db.query(
            EISQLiteHelper.T_SECCION, arrayOf("IdSeccion"), "IdPublicacion = ? AND Hoy = ?",
            arrayOf(idPublicacion.toString(), hoy(isToday)), null, null, "Orden"
        ).use { c ->
            while (c.moveToNext()) ids.add(c.getString(0))
        }
        return ids.toTypedArray()
    }

    /**
     * Sections of the edition that have no page stored yet, in their order.
     */
    fun getSeccionesSinPaginas(isToday: Boolean): List<ImpresaSeccion> {
        val list = mutableListOf<ImpresaSeccion>()
        // The subquery matches on Hoy as well as IdSeccion, so pages stored for the other edition
        // do not count. For example, a section with pages only under Hoy 0 is still listed when
        // isToday is true.
        db.rawQuery(
            "SELECT * FROM ${EISQLiteHelper.T_SECCION} s WHERE s.Hoy = ? AND NOT EXISTS " +
                    "(SELECT 1 FROM ${EISQLiteHelper.T_PAGINA} p WHERE p.IdSeccion = s.IdSeccion AND p.Hoy = s.Hoy) " +
                    "ORDER BY s.Orden",
            arrayOf(hoy(isToday))
        ).use { c ->
            while (c.moveToNext()) list.add(buildSeccion(c))
        }
        return list
    }

    fun saveSecciones(secciones: List<ImpresaSeccion>, isToday: Boolean): Boolean {
        db.beginTransaction()
        try {
            for (s in secciones) {
                val values = ContentValues().apply {
                    put("IdSeccion", s.idSeccion)
                    put("IdPublicacion", s.idPublicacion)
                    put("Nombre", s.nombre)
                    put("FechaPublicacion", s.fechaPublicacion)
                    put("UrlImgPortada", s.urlImgPortada)
                    put("Libre", if (s.isLibre) 1 else 0)
                    put("Orden", s.orden)
                    put("Hoy", hoy(isToday))
                }
                // A row that clashes with a stored one on a unique constraint replaces it rather
                // than failing the transaction.
                db.insertWithOnConflict(EISQLiteHelper.T_SECCION, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e(TAG, "saveSecciones(): " + e.message)
            // Without setTransactionSuccessful, the finally block rolls back all sections of this
            // call; only SQLException is caught here.
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    private fun buildSeccion(c: Cursor): ImpresaSeccion {
        return ImpresaSeccion().apply {
            idSeccion = c.getString(c.getColumnIndexOrThrow("IdSeccion"))
            idPublicacion = c.getInt(c.getColumnIndexOrThrow("IdPublicacion"))
            nombre = c.getString(c.getColumnIndexOrThrow("Nombre"))
            fechaPublicacion = c.getString(c.getColumnIndexOrThrow("FechaPublicacion"))
            urlImgPortada = c.getString(c.getColumnIndexOrThrow("UrlImgPortada"))
            // Libre is stored as 1 or 0; any other stored value reads as false.
            isLibre = c.getInt(c.getColumnIndexOrThrow("Libre")) == 1
            orden = c.getInt(c.getColumnIndexOrThrow("Orden"))
        }
    }

    companion object {
        private const val TAG = "SeccionEIDAO"

        /**
         * It is internal so PaginaEdicionImpresaDAO can write and filter the same flag; as a
         * String it fits the selection arguments.
         */
        internal fun hoy(isToday: Boolean): String = if (isToday) "1" else "0"
    }
}
