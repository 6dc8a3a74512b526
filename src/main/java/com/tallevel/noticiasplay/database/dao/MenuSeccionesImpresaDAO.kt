/*
 * The print-edition menu in the EIMenu table: the sections of each edition date, in order. The
 * menu reads them back as one category (type 2) whose sections open the print edition.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.database.EISQLiteHelper
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.objects.SeccionLite

class MenuSeccionesImpresaDAO(private val db: SQLiteDatabase) {

    /**
     * Id of the menu section with this name; 0 when there is none.
     */
    fun getIdOfSeccion(nombre: String): Int {
        db.query(
            EISQLiteHelper.T_MENU, arrayOf("IdSeccion"), "Nombre = ?", arrayOf(nombre),
            null, null, "Fecha DESC", "1"
        ).use { c ->
            return if (c.moveToFirst()) Utilities.coarseInt(c.getString(0), 0) else 0
        }
    }

    /**
     * The edition's sections as one category of the print-edition module. isToday marks them as
     * sections of today's edition (tipop 1) or of a previous one (tipop 2).
     */
    fun getMenu(fechaEdicionFormateada: String, isToday: Boolean): List<CategoriaSeccion> {
        val secciones = mutableListOf<SeccionLite>()
        db.query(
            EISQLiteHelper.T_MENU, null, "Fecha = ?", arrayOf(fechaEdicionFormateada),
            null, null, "Orden"
        ).use { c ->
            while (c.moveToNext()) {
                secciones.add(SeccionLite().apply {
                    id = Utilities.coarseInt(c.getString(c.getColumnIndexOrThrow("IdSeccion")), 0)
                    name = c.getString(c.getColumnIndexOrThrow("Nombre"))
                    thumbnail = c.getString(c.getColumnIndexOrThrow("UrlImgPortada"))
                    tipop = if (isToday) 1 else 2
                })
            }
        }
        if (secciones.isEmpty()) return emptyList()
        val categoria = CategoriaSeccion().apply {
            idComp = 2000
            nombre = fechaEdicionFormateada
            lstSeccionesLite = secciones
        }
        return listOf(categoria)
    }

    fun saveMenu(secciones: List<ImpresaSeccion>) {
        db.beginTransaction()
        try {
            secciones.forEachIndexed { i, s ->
                val values = ContentValues().apply {
                    put("IdSeccion", s.idSeccion)
                    put("Nombre", s.nombre)
                    put("Fecha", s.fechaPublicacion)
                    put("UrlImgPortada", s.urlImgPortada)
                    put("Orden", i)
                }
                db.insertWithOnConflict(EISQLiteHelper.T_MENU, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e(TAG, "saveMenu(): " + e.message)
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        private const val TAG = "MenuSeccionesEIDAO"
    }
}
