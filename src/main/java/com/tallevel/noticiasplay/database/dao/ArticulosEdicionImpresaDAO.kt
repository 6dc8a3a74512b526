/*
 * Articles of the print-edition pages in the EIArticulo table, kept in their order on the page.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.database.EISQLiteHelper
import com.tallevel.noticiasplay.database.dao.SeccionEdicionImpresaDAO.Companion.hoy
import com.tallevel.noticiasplay.objects.ImpresaArticulo

/**
 * Stores, lists and clears the articles of one edition at a time. Today's rows are told apart from
 * the previous edition's through the Hoy value that hoy gives for isToday. saveArticulos gives
 * each article its list index as Posicion, and getArticulos returns one page's articles sorted by
 * it.
 */
class ArticulosEdicionImpresaDAO(private val db: SQLiteDatabase) {

    fun deleteArticulos(isToday: Boolean) {
        // Removes the articles of every page of that edition, not just one page.
        db.delete(EISQLiteHelper.T_ARTICULO, "Hoy = ?", arrayOf(hoy(isToday)))
    }

    fun saveArticulos(articulos: List<ImpresaArticulo>, isToday: Boolean): Boolean {
        db.beginTransaction()
        try {
            articulos.forEachIndexed { i, a ->
                val values = ContentValues().apply {
                    put("IdArticulo", a.idArticulo)
                    put("IdPagina", a.idPagina)
                    // The index runs over the whole list, not per page: for pages A, A, B the
                    // positions are 0, 1, 2, and B's article still sorts first within its own
                    // page.
                    put("Posicion", i)
                    put("Titulo", a.titulo)
                    put("Resumen", a.resumen)
                    put("Texto", a.texto)
                    put("Autor", a.autor)
                    put("UrlImagen", a.urlImagen)
                    put("Tipowss", a.tipowss)
                    put("Hoy", hoy(isToday))
                }
                // An article saved again for the same page and edition replaces the stored row.
                db.insertWithOnConflict(EISQLiteHelper.T_ARTICULO, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e(TAG, "saveArticulos(): " + e.message)
            // The transaction was not marked successful, so endTransaction rolls back every row
            // written by this call.
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    fun getArticulos(idPagina: String?, isToday: Boolean): List<ImpresaArticulo> {
        val list = mutableListOf<ImpresaArticulo>()
        if (idPagina == null) return list
        // Posicion and Hoy are used only to filter and sort; they are not copied into the returned
        // objects.
        db.query(
            EISQLiteHelper.T_ARTICULO, null, "IdPagina = ? AND Hoy = ?",
            arrayOf(idPagina, hoy(isToday)), null, null, "Posicion"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(ImpresaArticulo().apply {
                    idArticulo = c.getString(c.getColumnIndexOrThrow("IdArticulo"))
                    this.idPagina = c.getString(c.getColumnIndexOrThrow("IdPagina"))
                    titulo = c.getString(c.getColumnIndexOrThrow("Titulo"))
                    resumen = c.getString(c.getColumnIndexOrThrow("Resumen"))
                    texto = c.getString(c.getColumnIndexOrThrow("Texto"))
                    autor = c.getString(c.getColumnIndexOrThrow("Autor"))
                    urlImagen = c.getString(c.getColumnIndexOrThrow("UrlImagen"))
                    tipowss = c.getString(c.getColumnIndexOrThrow("Tipowss"))
                })
            }
        }
        return list
    }

    companion object {
        private const val TAG = "ArticulosEIDAO"
    }
}
