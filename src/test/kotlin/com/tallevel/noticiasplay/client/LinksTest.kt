package com.tallevel.noticiasplay.client

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.playlists.AudioTestSupport
import com.tallevel.noticiasplay.services.DetailPlaybackService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Links in web content (CustomWebViewClient) and deep links, against the news server stand-in:
 * gr:// routes through MainActivity's Intents, the universal-link lookup, the app's scheme.
 */
@RunWith(RobolectricTestRunner::class)
class LinksTest {

    /**
     * Started when JUnit creates the instance, before setUp; each test gets a new one.
     */
    private val server = NewsServer().start()
    private lateinit var app: Application
    private lateinit var next: Intent

    @Before
    fun setUp() {
        app = TestApp.app
        next = TestApp.launch(server)
    }

    @After
    fun tearDown() = TestApp.stop(server)

    /**
     * The extra idle runs work posted while the activity came up.
     */
    private fun main(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, next).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /** The client as article pages build it: lookup and articles services from the config. */
    private fun client(main: MainActivity): Pair<CustomWebViewClient, WebView> {
        // Both service URLs come from the config the splash stored.
        val dm = Utils.getDataManager(main)
        return CustomWebViewClient(main, dm.getConfig(Config.URL_WS_LIGA_UNIVERSAL), dm.getConfig(Config.URL_WS_ARTICULOS)) to WebView(main)
    }

    /** A link the reader taps. */
    private fun tap(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /** Hands an intent addressed to MainActivity to the running one, as singleTop does. */
    private fun deliver(c: ActivityController<MainActivity>, intent: Intent) {
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        c.newIntent(intent)
        // With the default 15000 ms and a lambda that never returns, this always idles the looper
        // for the full 15 s.
        waitFor<Unit> { null }
    }

    @Test
    fun buscadorLinkOpensSearch() {
        val c = main()
        val (client, web) = client(c.get())
        // The intent is only recorded, not launched, so it is read from the recorded starts.
        client.shouldOverrideUrlLoading(web, tap("gr://buscador"))
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(MainActivity.Companion.Intents.ACTION_OPEN_CONTENT, intent.action)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // MainActivity loads the fragment named here into main_frame (doActionFromIntent).
        assertEquals("com.tallevel.noticiasplay.fragments.SearchFragment", intent.getStringExtra(MainActivity.Companion.Intents.EXTRA_DATA))
    }

    @Test
    fun portadaLinkOpensThatCover() {
        val c = main()
        val (client, web) = client(c.get())
        client.shouldOverrideUrlLoading(web, tap("gr://portada?id=12"))
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(MainActivity.Companion.Intents.ACTION_OPEN_PORTADA_FROM_SCHEME, intent.action)
        // Handed to the same activity, so the cover is loaded where it can be checked.
        deliver(c, intent)
        // loadPortadas puts the pager in main_frame through setMainView, which gives it no tag.
        val pager = c.get().supportFragmentManager.findFragmentById(R.id.main_frame) as PortadaPagerFragment
        // id=12 in the link becomes KEY_ID_PORTADA 12 in the pager's arguments.
        assertEquals(12, pager.requireArguments().getInt(PortadaPagerFragment.KEY_ID_PORTADA))
    }

    @Test
    fun linkTheLookupKnowsOpensTheArticle() {
        val (client, web) = client(main().get())
        client.shouldOverrideUrlLoading(web, tap(server.baseUrl + "notas/1001"))
        val intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // Default 0 makes a missing extra fail the comparison.
        assertEquals(1001, intent.getIntExtra("articleId", 0))
    }

    @Test
    fun linkTheLookupDoesNotKnowOpensTheWebView() {
        val (client, web) = client(main().get())
        val page = server.baseUrl + "paginas/sitio"
        // A path the server's lookup does not know must fall back to the web view with the same
        // URL.
        client.shouldOverrideUrlLoading(web, tap(page))
        val intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        assertEquals(page, intent.getStringExtra("web_url"))
    }

    @Test
    fun appSchemeDeepLinkOpensItsArticle() =
        assertOpens(app.getString(R.string.plazadesc) + "://articulo?id=1001", "Abre el nuevo mercado del centro")

    @Test
    fun webLinksAndUrlLinksOpenTheirArticle() {
        // The manifest's web filter; MainActivity asks the universal-link service for its path.
        assertOpens("https://news.example/notas/1004", "Maratón de la ciudad abre sus inscripciones")
        // The app's scheme with the whole link after url=, as the lookup is asked for it.
        assertOpens(app.getString(R.string.plazadesc) + "://nota?url=https://news.example/notas/1003",
            "El equipo local gana el clásico en el último minuto")
    }

    @Test
    fun withNoBarredLinksADeepLinkStillOpensItsArticle() {
        // Stores an empty URLS_CON_DESC before MainActivity starts; the deep link must open its
        // article regardless.
        Utils.getDataManager(app).saveConfig(Config.URLS_CON_DESC, "", true)
        assertOpens(app.getString(R.string.plazadesc) + "://articulo?id=1001", "Abre el nuevo mercado del centro")
    }

    /** Opens url as Android would (the manifest routes it to MainActivity) and waits for the article's title. */
    private fun assertOpens(url: String, title: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // With flags 0 the link is resolved from the manifest's intent filters, which must pick
        // MainActivity.
        val resolved = app.packageManager.resolveActivity(link, 0)!!
        assertEquals(MainActivity::class.java.name, resolved.activityInfo.name)
        // The playback service is bound before DetailActivity is created and destroyed at the end.
        val service = AudioTestSupport.bindService(DetailPlaybackService::class.java)
        // setClassName makes the link explicit, so the resolved activity receives it.
        Robolectric.buildActivity(MainActivity::class.java, link.setClassName(app, resolved.activityInfo.name)).setup()
        // Each call pops one recorded intent; starts of other classes are discarded while polling.
        val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == DetailActivity::class.java.name } }!!
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // A substring match, so the title may sit inside a longer text.
        assertNotNull(waitFor { texts(detail.window.decorView).firstOrNull { it.contains(title) } })
        service.onDestroy()
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        // Only shown TextViews count; Compose text is not collected here.
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
}
