/*
 * Parses one section's feed JSON with ArticuloParser, which fills the infostats, article list,
 * header and ad config list passed to it. The result is then saved with DataBaseManager and read
 * back as the covers read it. The order matters: the section row is saved first, then the
 * articles, then the header and infostats values written into that section row. getArticulos and
 * getSeccion then read everything back. The feed holds two articles with one ad between them, so
 * the checks cover both kinds and the hub layout fields each one keeps.
 */
package com.tallevel.noticiasplay.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.Seccion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SectionFeedTest {

    /**
     * The top-level ads entry fills adConfigs; the tipo 5 item in articles is an ad placed among
     * the articles, with id 0 in the feed.
     */
    private val feed = """
        {"header": {"name": "Local", "description": "Noticias locales", "bkgUrl": "https://img/bkg.jpg",
                    "logoUrl": "https://img/logo.png", "style": "oscuro"},
         "infostats": {"idMod": "m1", "idFp": "fp1", "fechaPub": "2024-05-01"},
         "ads": [{"posicion": "top", "adType": 1, "arrTopPadding": ["10", "20"], "arrNexusIndex": ["a"]}],
         "articles": [
           {"tipo": 1, "id": 101, "idProducto": 1, "titulo": "Primera", "texto": "<p>Hola</p>",
            "hub": {"pos": 0, "posA": 0, "sizeA": 6, "styleId": 100, "styleName": "principal"}},
           {"tipo": 5, "id": 0, "url": "https://ads/1", "adType": 2, "arrNexusIndex": ["x", "y"],
            "hub": {"pos": 1, "posA": 1, "sizeA": 5, "styleId": 150,
                    "compactSize": {"width": 300, "height": 250}}},
           {"tipo": 1, "id": 102, "idProducto": 1, "titulo": "Segunda",
            "hub": {"pos": 2, "posA": 2, "sizeA": 1, "styleId": 120, "color": "#ff0000"}}
         ]}
    """.trimIndent()

    @Test
    fun feedParsedAndSavedIsReadBackAsTheCoversReadIt() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        val infostats3 = Infostats3()
        val articles = ArrayList<ArticuloBase>()
        val header = Header()
        val adConfigs = ArrayList<AdConfig>()
        // 12 is the section the parsed items belong to, the same id the section row is saved under
        // below.
        ArticuloParser(ctx, infostats3, articles, header, adConfigs, 12).parse(feed)
        assertEquals("fp1", infostats3.idFp)
        // There is exactly one ad config, and its padding list keeps its order.
        assertEquals(listOf("10", "20"), adConfigs.single().arrTopPadding.toList())

        val dbm = DataBaseManager(ctx)
        dbm.saveSeccion(Seccion().apply { id = 12; uid = 12; nombre = "Local"; feedUrl = "https://feed/12.json" })
        // saveArticles returns true on success.
        assertTrue(dbm.saveArticles(articles, 12))
        dbm.addHeaderValuesSeccion(12, header)
        // This call also takes the header, and it runs after the header values have been written.
        dbm.addIS3ValuesSeccion(12, infostats3, header)

        // Sorted by hub position, so read[0], read[1] and read[2] follow the feed order whatever
        // order the database returns.
        val read = dbm.getArticulos(12).sortedBy { it.hubInfo!!.pos }
        assertEquals(3, read.size)
        assertEquals("Primera", read[0].titulo)
        assertEquals("<p>Hola</p>", (read[0] as Articulo).texto)
        assertEquals(6, read[0].hubInfo!!.sizeA)
        // sizeA 6 is asserted to span two rows when there are two columns.
        assertEquals(2, read[0].hubInfo!!.getRowSpanByCols(2))
        val ad = read[1] as Anuncio
        // The feed's id 0 comes back as -12501, and the check pins that exact id.
        assertEquals(-12501, ad.id)
        assertEquals(listOf("x", "y"), ad.arrNexusIndex.toList())
        assertEquals(250, ad.hubInfo!!.compactSize.height)
        assertEquals("#ff0000", read[2].hubInfo!!.color)

        val seccion = dbm.getSeccion(12)!!
        // The header's bkgUrl is stored as the section's headerUrl.
        assertEquals("https://img/bkg.jpg", seccion.headerUrl)
        assertEquals("Noticias locales", seccion.description)
        assertEquals("oscuro", seccion.style)
        assertEquals("fp1", seccion.infostatsIdfp)
    }
}
