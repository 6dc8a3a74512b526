/*
 * Pages of the print-edition sections in the EIPagina table, each read back with its articles.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.database.EISQLiteHelper
import com.tallevel.noticiasplay.database.dao.SeccionEdicionImpresaDAO.Companion.hoy
import com.tallevel.noticiasplay.objects.ImpresaPagina
import com.tallevel.noticiasplay.objects.ImpresaSeccion

/**
 * Each row carries a Hoy text flag from SeccionEdicionImpresaDAO.hoy, "1" for today's edition and
 * "0" for a previous one. Both editions share EIPagina side by side, and every method here works
 * on one of them only.
 */
class PaginaEdicionImpresaDAO(private val db: SQLiteDatabase) {

    fun deletePaginas(isToday: Boolean) {
        // Clears only the pages of the chosen edition; the other edition's pages stay.
        db.delete(EISQLiteHelper.T_PAGINA, "Hoy = ?", arrayOf(hoy(isToday)))
    }

    fun obtenerPaginasPorSeccion(idSeccion: String, isToday: Boolean): List<ImpresaPagina> {
        val list = mutableListOf<ImpresaPagina>()
        // Pages come back ordered by Numero; a section id with no stored page gives an empty list.
        db.query(
            EISQLiteHelper.T_PAGINA, null, "IdSeccion = ? AND Hoy = ?",
            arrayOf(idSeccion, hoy(isToday)), null, null, "Numero"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(ImpresaPagina().apply {
                    idPagina = c.getString(c.getColumnIndexOrThrow("IdPagina"))
                    this.idSeccion = c.getString(c.getColumnIndexOrThrow("IdSeccion"))
                    numero = c.getInt(c.getColumnIndexOrThrow("Numero"))
                    urlImagen = c.getString(c.getColumnIndexOrThrow("UrlImagen"))
                    urlPdf = c.getString(c.getColumnIndexOrThrow("UrlPdf"))
                })
            }
        }
        // Articles are read once the page cursor is closed, with one query per page and the same
        // edition flag.
        val articulosDAO = ArticulosEdicionImpresaDAO(db)
        for (p in list) {
            p.articulos = articulosDAO.getArticulos(p.idPagina, isToday)
        }
        return list
    }

    /**
     * Saves the pages of every section, each under its section's id, in one transaction.
     */
    fun saveAllPages(secciones: List<ImpresaSeccion>, isToday: Boolean): Boolean {
        db.beginTransaction()
        try {
            for (s in secciones) {
                // Each row takes its IdSeccion from the enclosing section, not from the page, and
                // a section whose paginas is null adds nothing.
                for (p in s.paginas.orEmpty()) {
                    val values = ContentValues().apply {
                        put("IdPagina", p.idPagina)
                        put("IdSeccion", s.idSeccion)
                        put("Numero", p.numero)
                        put("UrlImagen", p.urlImagen)
                        put("UrlPdf", p.urlPdf)
                        put("Hoy", hoy(isToday))
                    }
                    db.insertWithOnConflict(EISQLiteHelper.T_PAGINA, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e(TAG, "saveAllPages(): " + e.message)
            // Leaving without setTransactionSuccessful makes endTransaction in finally roll back
            // every insert of this call, so a failure stores no page at all.
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    companion object {
        private const val TAG = "PaginaEIDAO"
    }
}
