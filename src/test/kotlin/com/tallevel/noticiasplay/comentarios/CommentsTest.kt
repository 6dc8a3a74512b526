/*
 * Drives the comments of DetailActivity against a local NewsServer. setUp parses section 10's feed
 * from the server into articles. openComments starts the activity for one article, waits until its
 * title is on screen and the view model's state shows the sheet, then asks for the comments, which
 * the tests read back from that state. post and serverCount call the server's comment endpoints
 * directly, so a test can add comments before opening and can check afterwards whether the
 * server's count changed. tearDown destroys any playback service that was bound and stops the
 * server.
 */
package com.tallevel.noticiasplay.comentarios

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.playlists.AudioTestSupport
import com.tallevel.noticiasplay.services.DetailPlaybackService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Comments of an article against the news server stand-in, as the anonymous reader: count and
 * list in DetailActivity's comments sheet, the ten-comment limit, and posting refused.
 */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    /**
     * The empty compose rule owns no activity of its own, so compose finders reach the content of
     * the DetailActivity that Robolectric builds in each test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The server is started as the instance is built, before setUp runs; every request the tests
     * make uses its baseUrl, and tearDown stops it.
     */
    private val server = NewsServer().start()
    private lateinit var app: Application
    /**
     * Only the Articulo items of section 10's feed, in feed order; the tests look up article 1001
     * among them.
     */
    private lateinit var articles: List<ArticuloBase>

    @Before
    fun setUp() {
        app = TestApp.app
        TestApp.launch(server)
        val list = ArrayList<ArticuloBase>()
        // The parser fills list as it parses; the last argument is the section number, which
        // matches the feed's file name.
        ArticuloParser(app, Infostats3(), list, Header(), ArrayList(), 10)
            .parse(URL(server.baseUrl + "feeds/seccion_10.json").readText())
        // Ads and other item kinds in the feed are dropped here, so articles holds only Articulo
        // items.
        articles = list.filterIsInstance<Articulo>()
    }

    @After
    fun tearDown() {
        // service is set only once openComments has run, so tests that never open the sheet skip
        // this call.
        service?.onDestroy()
        TestApp.stop(server)
    }

    private fun post(idElemento: Int, comentario: String, nombre: String) {
        // Posts a comment straight to the server's insert endpoint without going through the app,
        // so a test can seed comments before the app reads them.
        val c = URL(server.baseUrl + "ws/comentarios/InsertaComentarios2020").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Name and comment are URL-encoded so spaces and accents, as in "Comentario número 3",
        // survive the form body; the fixed localidad needs no encoding.
        val form = "idelemento=$idElemento&nombre=" + URLEncoder.encode(nombre, "UTF-8") +
            "&localidad=Centro&comentario=" + URLEncoder.encode(comentario, "UTF-8")
        c.outputStream.use { it.write(form.toByteArray()) }
        // Any answer other than 200 fails the test here, before the response body is read.
        assertEquals(200, c.responseCode)
        // The body is read and closed to finish the exchange; its contents are not checked.
        c.inputStream.use { it.readBytes() }
    }

    /**
     * Asks the server for an article's count and takes the digits from the totalComentarios
     * element; the !! fails the test if the reply has no such element. The count comes back as a
     * string, e.g. "14" after twelve posts on article 1001.
     */
    private fun serverCount(id: Int): String =
        Regex("<totalComentarios>(\\d+)</totalComentarios>")
            .find(URL(server.baseUrl + "ws/comentarios/TotalComentarios?idelemento=$id").readText())!!.groupValues[1]

    /**
     * Bound by openComments and destroyed in tearDown.
     */
    private var service: DetailPlaybackService? = null

    /** Opens the article and its comments sheet, as the comments button does once the warning is accepted. */
    private fun openComments(art: ArticuloBase): DetailActivity {
        // The flag is stored before the activity starts, so the sheet may open straight away.
        Utils.getDataManager(app).saveConfig(Config.ALLOW_VIEW_COMMENTS, "1", true)
        // The article's audio player connects to its session, as the system would let it.
        service = AudioTestSupport.bindService(DetailPlaybackService::class.java)
        DetailActivity.open(art, 10, app, Intent.FLAG_ACTIVITY_NEW_TASK)
        // open is given the application as context, so Robolectric records the intent on the
        // application's shadow; the !! fails the test if nothing was started.
        val intent: Intent = shadowOf(app).nextStartedActivity!!
        // setup() takes the activity through create, start and resume, so its views exist.
        val act = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // Waits until some shown text contains the article's title, that is, until the detail has
        // loaded, before touching the sheet.
        assertNotNull(waitFor { texts(act.window.decorView).firstOrNull { it.contains(art.titulo!!) } })
        act.openComments()
        // openComments only requests the sheet; this waits for the view model state to mark it
        // shown before any data is asked for.
        assertNotNull(waitFor { act.viewModel.state.value.takeIf { it.showComments } })
        // What the open sheet asks for: the article's count, then its comments.
        act.getCommentsData(art)
        return act
    }

    /**
     * Depth-first walk that collects the text of each shown TextView; the default list is shared
     * by the recursive calls and returned at the top.
     */
    private fun texts(v: android.view.View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is android.widget.TextView && v.isShown) out.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun countAndListComeFromTheServer() {
        val art = articles.first { it.id == 1001 }
        // The feed already carries article 1001's count of two before anything else is fetched.
        assertEquals("2", art.totalComentarios)
        val act = openComments(art)
        // Waits for a non-empty list; if none arrives, waitFor yields null and the !! fails the
        // test.
        val comments = waitFor { act.viewModel.state.value.comments.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("Lucía", "Carlos"), comments.map { it.name })
        assertEquals("Por fin un mercado cerca.", comments[1].comment)
        // Two comments are under the limit, so the limit flag stays off.
        assertFalse(act.viewModel.state.value.showOnly10Comments)
    }

    @Test
    fun aNewCommentOnAnArticleOpenedAloneOpensTheFormForIt() {
        val act = openComments(articles.first { it.id == 1001 })
        // Taps the sheet's new-comment button, found by its title text.
        compose.onNodeWithText(app.getString(R.string.comments_new_title)).performClick()
        // Runs pending main-thread work so the form's fragment transaction is committed before the
        // form is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val form = act.supportFragmentManager.findFragmentByTag("NuevoComentarioFragment")!!
        // The form receives the opened article's id as a string argument.
        assertEquals("1001", form.requireArguments().getString(NuevoComentarioFragment.ID_ELEMENTO))
    }

    @Test
    fun theAnonymousReaderSeesOnlyTenComments() {
        // Twelve posts added to the two existing comments give the 14 checked next.
        repeat(12) { post(1001, "Comentario número $it", "Lector $it") }
        assertEquals("14", serverCount(1001))
        val act = openComments(articles.first { it.id == 1001 })
        val comments = waitFor { act.viewModel.state.value.comments.takeIf { it.isNotEmpty() } }!!
        assertEquals(10, comments.size)
        // "Lector 11" is the last comment posted, so the list shows the most recent first and
        // keeps only ten of the fourteen.
        assertEquals("Lector 11", comments[0].name)
        // This flag tells the sheet that the list was cut to ten.
        assertTrue(act.viewModel.state.value.showOnly10Comments)
    }

    @Test
    fun postingAsTheAnonymousReaderIsRefused() {
        // A bare host activity, so the form is tested on its own, without DetailActivity.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = NuevoComentarioFragment().apply {
            arguments = Bundle().apply {
                putString(NuevoComentarioFragment.TIPO_ELEMENTO, "1")
                putString(NuevoComentarioFragment.PLAZA, "1")
                putString(NuevoComentarioFragment.ID_PRODUCTO, "1")
                // The element id is article 1001, so the server count read below is that article's
                // count.
                putString(NuevoComentarioFragment.ID_ELEMENTO, "1001")
            }
        }
        dialog.show(host.supportFragmentManager, "NuevoComentarioFragment")
        // Lets the dialog create its view, so requireView succeeds.
        shadowOf(Looper.getMainLooper()).idle()
        val v = dialog.requireView()
        v.findViewById<EditText>(R.id.etNombre).setText("Ana")
        v.findViewById<EditText>(R.id.etEmail).setText("ana@correo.mx")
        v.findViewById<EditText>(R.id.etLocalidad).setText("Centro")
        v.findViewById<EditText>(R.id.etComentarios).setText("Buen mercado")
        // With every field filled, the test expects the subscriber-only toast rather than any
        // message about a missing field.
        v.findViewById<android.view.View>(R.id.btnComentar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.msg_solo_suscriptor), ShadowToast.getTextOfLatestToast())
        // Gives any request the click may have started time to reach the server before the count
        // is read.
        Thread.sleep(300)
        // The count is still two, so nothing was posted.
        assertEquals("2", serverCount(1001))
        // The form stays open after the refusal.
        assertTrue(dialog.isAdded)
    }
}
