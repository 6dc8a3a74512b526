/*
 * Keeps the articles the reader saved as favorites in the Favoritos table, one row per article id
 * and product, with the text fields needed to show and reopen them offline. When asked, the
 * article's photos (its prime photos, or a gallery's photos) are kept in FavoritosFotos in their
 * order and come back with the article. Favorites are read newest first.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.database.tables.FavoritosFotosTable
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.MediaElement

/**
 * Writes one Favoritos row per saved article and, when asked, its photos to FavoritosFotos, both
 * keyed by article id and product id. Reading rebuilds each article through
 * ArticuloBase.createArticle from the stored Tipo and then attaches the photos. Articulo and
 * ArticuloOpinion store city, text and audio URL, ArticuloAudio stores only the audio URL, and
 * Galeria gets its photos back as fotos. Removal deletes the photos before their favorites.
 */
class FavoritosDAO(private val db: SQLiteDatabase) {

    val favoritos: List<ArticuloBase>
        get() {
            val list = mutableListOf<ArticuloBase>()
            try {
                // Guardado holds the save time in milliseconds, so the newest comes first. Each
                // read of this property runs the query again, plus one photo query per favorite.
                db.query(TABLE, null, null, null, null, null, "Guardado DESC").use { c ->
                    while (c.moveToNext()) {
                        // Rows whose Tipo makes createArticle return null are skipped, so the list
                        // can be shorter than the table.
                        buildFavorito(c)?.let { list.add(it) }
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, "getFavoritos(): " + e.message)
            }
            return list
        }

    /**
     * Matches id and product together, the same pair that keys the table.
     */
    fun isFavorito(a: ArticuloBase): Boolean {
        db.query(
            TABLE, arrayOf("IdArticulo"), "IdArticulo = ? AND IdProducto = ?",
            arrayOf(a.id.toString(), a.idProducto.toString()), null, null, null
        ).use { c -> return c.moveToFirst() }
    }

    /**
     * Saves the article, and with savePrime also its photos. Returns false when the insert fails.
     */
    fun addArticle(a: ArticuloBase, savePrime: Boolean): Boolean {
        val values = ContentValues().apply {
            put("IdArticulo", a.id)
            put("IdProducto", a.idProducto)
            put("Tipo", a.tipo)
            put("Libre", a.libre)
            put("Titulo", a.titulo)
            put("TituloDetalle", a.tituloDetalle)
            put("Resumen", a.resumen)
            put("Categoria", a.categoria)
            put("FechaPub", a.fechaPub)
            put("FechaHora", a.fechaHora)
            put("Autor", a.autor)
            put("ImagenUrl", a.imagenUrl)
            put("UrlCanonica", a.urlCanonica)
            // The SharePath column holds tipowss, and buildFavorito reads it back into tipowss.
            put("SharePath", a.tipowss)
            put("it", a.it)
            put("Is3idfp", a.infostatsIdfp)
            put("Is3fechapub", a.infostatsFechapub)
            put("Guardado", System.currentTimeMillis())
            when (a) {
                is Articulo -> {
                    put("Ciudad", a.ciudad)
                    put("Texto", a.texto)
                    put("Mp3Url", a.mp3Url)
                }
                is ArticuloOpinion -> {
                    put("Ciudad", a.ciudad)
                    put("Texto", a.texto)
                    put("Mp3Url", a.mp3Url)
                }
                is ArticuloAudio -> put("Mp3Url", a.mp3Url)
            }
        }
        // The plain insert fails when this id and product are already saved, because of the
        // table's primary key. The method then returns false and writes no photos.
        if (db.insert(TABLE, null, values) == -1L) return false

        if (savePrime) {
            // Only the Foto elements of prime are kept: a prime of Foto, another MediaElement and
            // Foto stores two photos, with orders 0 and 1.
            val fotos: List<Foto> = when (a) {
                is Articulo -> a.prime.orEmpty().filterIsInstance<Foto>()
                is ArticuloOpinion -> a.prime.orEmpty().filterIsInstance<Foto>()
                is Galeria -> a.fotos?.toList().orEmpty()
                else -> emptyList()
            }
            fotos.forEachIndexed { i, f ->
                val fotoValues = ContentValues().apply {
                    put(FavoritosFotosTable.ID_ARTICULO, a.id)
                    put(FavoritosFotosTable.ID_PRODUCTO, a.idProducto)
                    // The index is saved as the order, and getFotos sorts by it to return the
                    // photos in the order they were saved.
                    put(FavoritosFotosTable.ORDER, i)
                    put(FavoritosFotosTable.URL_IMAGE, f.imageUrl)
                    put(FavoritosFotosTable.PIE, f.pie)
                    put(FavoritosFotosTable.IT, f.it)
                    put(FavoritosFotosTable.SHARE_PATH, f.tipowss)
                }
                // The return value reflects only the Favoritos insert, whatever the photo inserts
                // return.
                db.insert(FavoritosFotosTable.TABLE_NAME, null, fotoValues)
            }
        }
        return true
    }

    /**
     * Removes the favorite with this id and its photos; returns the favorites removed.
     */
    fun removeArticle(id: Int): Int {
        // Matches on the article id alone, so favorites with this id under any product are
        // removed, along with all their photos. The photos go first, and the count returned is of
        // Favoritos rows only.
        db.delete(FavoritosFotosTable.TABLE_NAME, "${FavoritosFotosTable.ID_ARTICULO} = ?", arrayOf(id.toString()))
        return db.delete(TABLE, "IdArticulo = ?", arrayOf(id.toString()))
    }

    fun removeAll(): Int {
        // Empties both tables; the count returned is of favorites, not photos.
        db.delete(FavoritosFotosTable.TABLE_NAME, null, null)
        return db.delete(TABLE, null, null)
    }

    private fun buildFavorito(c: Cursor): ArticuloBase? {
        // Tipo picks the subclass, so the type-specific columns below are read only for the kinds
        // addArticle wrote them for.
        val a = ArticuloBase.createArticle(c.getInt(c.getColumnIndexOrThrow("Tipo"))) ?: return null
        a.id = c.getInt(c.getColumnIndexOrThrow("IdArticulo"))
        a.idProducto = c.getInt(c.getColumnIndexOrThrow("IdProducto"))
        a.libre = c.getInt(c.getColumnIndexOrThrow("Libre"))
        a.titulo = c.getString(c.getColumnIndexOrThrow("Titulo"))
        a.tituloDetalle = c.getString(c.getColumnIndexOrThrow("TituloDetalle"))
        a.resumen = c.getString(c.getColumnIndexOrThrow("Resumen"))
        a.categoria = c.getString(c.getColumnIndexOrThrow("Categoria"))
        a.fechaPub = c.getString(c.getColumnIndexOrThrow("FechaPub"))
        a.fechaHora = c.getString(c.getColumnIndexOrThrow("FechaHora"))
        a.autor = c.getString(c.getColumnIndexOrThrow("Autor"))
        a.imagenUrl = c.getString(c.getColumnIndexOrThrow("ImagenUrl"))
        a.urlCanonica = c.getString(c.getColumnIndexOrThrow("UrlCanonica"))
        a.tipowss = c.getString(c.getColumnIndexOrThrow("SharePath"))
        a.it = c.getString(c.getColumnIndexOrThrow("it"))
        a.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("Is3idfp"))
        a.infostatsFechapub = c.getString(c.getColumnIndexOrThrow("Is3fechapub"))
        // Photos are read for every type, even for types that never store any.
        val fotos = getFotos(a.id, a.idProducto)
        when (a) {
            is Articulo -> {
                a.ciudad = c.getString(c.getColumnIndexOrThrow("Ciudad"))
                a.texto = c.getString(c.getColumnIndexOrThrow("Texto"))
                a.mp3Url = c.getString(c.getColumnIndexOrThrow("Mp3Url"))
                // An empty photo list leaves prime as createArticle set it. A Galeria, below,
                // always gets an array, which is empty when no photos were stored.
                if (fotos.isNotEmpty()) a.prime = fotos.toMutableList<MediaElement>()
            }
            is ArticuloOpinion -> {
                a.ciudad = c.getString(c.getColumnIndexOrThrow("Ciudad"))
                a.texto = c.getString(c.getColumnIndexOrThrow("Texto"))
                a.mp3Url = c.getString(c.getColumnIndexOrThrow("Mp3Url"))
                if (fotos.isNotEmpty()) a.prime = fotos.toMutableList<MediaElement>()
            }
            is Galeria -> a.fotos = fotos.toTypedArray()
            is ArticuloAudio -> a.mp3Url = c.getString(c.getColumnIndexOrThrow("Mp3Url"))
        }
        return a
    }

    private fun getFotos(idArticulo: Int, idProducto: Int): List<Foto> {
        val list = mutableListOf<Foto>()
        // Filters on both id and product, and sorts by the order addArticle saved.
        db.query(
            FavoritosFotosTable.TABLE_NAME, null,
            "${FavoritosFotosTable.ID_ARTICULO} = ? AND ${FavoritosFotosTable.ID_PRODUCTO} = ?",
            arrayOf(idArticulo.toString(), idProducto.toString()), null, null, FavoritosFotosTable.ORDER
        ).use { c ->
            while (c.moveToNext()) {
                list.add(Foto().apply {
                    imageUrl = c.getString(c.getColumnIndexOrThrow(FavoritosFotosTable.URL_IMAGE))
                    pie = c.getString(c.getColumnIndexOrThrow(FavoritosFotosTable.PIE))
                    this.it = c.getString(c.getColumnIndexOrThrow(FavoritosFotosTable.IT))
                    tipowss = c.getString(c.getColumnIndexOrThrow(FavoritosFotosTable.SHARE_PATH))
                })
            }
        }
        return list
    }

    companion object {
        private const val TAG = "FavoritosDAO"
        private const val TABLE = "Favoritos"
    }
}
