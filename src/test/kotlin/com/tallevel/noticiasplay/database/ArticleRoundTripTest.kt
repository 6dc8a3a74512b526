/*
 * Saves three articles of different kinds to section 3 through DataBaseManager and reads them
 * back. The checks cover the child records each kind must return with: a gallery's photos, an
 * article's related items and a rail's child articles. The section row is saved first, then
 * saveArticles writes all three, and getArticulos(3) rebuilds them. The results are keyed by id,
 * so the checks do not depend on the order in which they come back.
 */
package com.tallevel.noticiasplay.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.objects.Seccion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleRoundTripTest {

    /**
     * Builds a photo whose caption comes from its URL, e.g. "pie a.jpg".
     */
    private fun foto(url: String) = Foto().apply { imageUrl = url; pie = "pie $url" }

    @Test
    fun galleryRelatedAndRailChildrenComeBack() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        val dbm = DataBaseManager(ctx)
        dbm.saveSeccion(Seccion().apply { id = 3; uid = 3; nombre = "Fotos" })

        val galeria = Galeria(foto("a.jpg"), foto("b.jpg")).apply {
            id = 200; idProducto = 5; hubInfo = HubInfo().apply { pos = 0 }
        }
        val articulo = Articulo().apply {
            id = 201; idProducto = 1; titulo = "Con relacionadas"; hubInfo = HubInfo().apply { pos = 1 }
            // Only the first related item has a tipowss, and its URL is checked below.
            articulosRelacionados = arrayOf(
                ArticuloRel().apply { id = 301; idProducto = 1; titulo = "Rel 1"; tipowss = "nota/301" },
                ArticuloRel().apply { id = 302; idProducto = 1; titulo = "Rel 2" }
            )
        }
        val riel = ArticuloRiel().apply {
            id = 202; idProducto = 1; hubInfo = HubInfo().apply { pos = 2 }
            // The children are not in the list passed to saveArticles, so they can only come back
            // through the rail.
            childs = listOf<ArticuloBase>(
                Articulo().apply { id = 401; idProducto = 1; titulo = "Hijo 1"; hubInfo = HubInfo() },
                Articulo().apply { id = 402; idProducto = 1; titulo = "Hijo 2"; hubInfo = HubInfo() }
            )
        }
        dbm.saveArticles(listOf(galeria, articulo, riel), 3)

        val read = dbm.getArticulos(3).associateBy { it.id }
        val fotos = (read[200] as Galeria).fotos
        // Photo order is kept: a.jpg, then b.jpg.
        assertEquals(listOf("a.jpg", "b.jpg"), fotos.map { it.imageUrl })
        val rel = (read[201] as Articulo).articulosRelacionadosList!!
        assertEquals(listOf("Rel 1", "Rel 2"), rel.map { it.titulo })
        // The related item's URL is its tipowss with "/[ID_APP]" appended, so "nota/301" becomes
        // "nota/301/[ID_APP]".
        assertEquals("nota/301/[ID_APP]", rel[0].urlArticulo)
        assertEquals(listOf("Hijo 1", "Hijo 2"), (read[202] as ArticuloRiel).childs.map { it.titulo })
    }
}
