/*
 * Drives the "lo más visto" screen under Robolectric against a loopback JDK HttpServer that
 * answers one path with a fixed JSON feed, or with a 503 while the flag down is set. setUp starts
 * the server and stores its URL under AppConfig.URL_LMV. showList then builds a fresh
 * LoMasVistoViewModel over a NetworkLoMasVistoRepository and hosts LoMasVistoScreen in a plain
 * ComponentActivity, so it has to run after setUp. Each test polls the Compose tree for up to ten
 * seconds before it asserts the on-screen order, the DetailActivity Intent sent on a tap, the
 * error-then-retry path or the empty list.
 */
package com.tallevel.noticiasplay.loMasVisto

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.loMasVisto.data.NetworkLoMasVistoRepository
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoDownloadUiState
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoViewModel
import com.tallevel.noticiasplay.loMasVisto.ui.screens.LoMasVistoScreen
import com.tallevel.noticiasplay.utilities.Config as AppConfig
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoMasVistoTest {

    /**
     * An empty rule launches no activity of its own, yet it still finds the Compose content that
     * showList sets on the Robolectric-built activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: HttpServer
    @Volatile
    private var down = false

    /**
     * A var so that a test can swap in another body before showList. JUnit builds a new instance
     * for every test, so a swapped feed never reaches the next test. Only the first article has a
     * resumen.
     */
    private var feed = """{"header": {"name": "Lo más visto"}, "ads": [], "articles": [
        {"tipo": 1, "id": 11, "titulo": "Primera nota", "resumen": "La más leída", "categoria": "Ciudad"},
        {"tipo": 1, "id": 12, "titulo": "Segunda nota", "categoria": "Deportes"},
        {"tipo": 1, "id": 13, "titulo": "Tercera nota", "categoria": "Cultura"}]}""".toByteArray()

    @Before
    fun setUp() {
        // Port 0 has the system pick a free port, which is read back through server.address.port;
        // a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/ws/lomasvisto.json") { ex ->
            if (down) {
                // A length of -1 means the response has no body, so close() alone ends the
                // exchange.
                ex.sendResponseHeaders(503, -1)
                ex.close()
            } else {
                // Content-Length must count bytes, not characters: toByteArray encodes as UTF-8,
                // so "más" takes 4 bytes but only 3 chars.
                ex.sendResponseHeaders(200, feed.size.toLong())
                ex.responseBody.use { it.write(feed) }
            }
        }
        server.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // showList builds the repository afterwards, so anything that reads this config at that
        // point gets this server's port.
        Utils.getDataManager(app).saveConfig(
            AppConfig.URL_LMV, "http://127.0.0.1:${server.address.port}/ws/lomasvisto.json", true
        )
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0)
    }

    /**
     * Set on each showList call; the empty-list test polls its state directly.
     */
    private lateinit var viewModel: LoMasVistoViewModel

    private fun showList(): ComponentActivity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        viewModel = LoMasVistoViewModel(NetworkLoMasVistoRepository(app))
        // setup() moves the activity through create, start and resume before any content is set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            LoMasVistoScreen(
                uiState = viewModel.loMasVistoDownloadUiState,
                contentPadding = PaddingValues(),
                windowSize = WindowWidthSizeClass.Compact,
                onOpenNote = { item, list -> viewModel.openDetail(activity, item, list) },
                onRetry = { viewModel.getLoMasVistoNotes() }
            )
        }
        return activity
    }

    @Test
    fun showsTheServersItemsInRankOrder() {
        showList()
        // Waiting for the last title means that all three rows are composed before their bounds
        // are read.
        compose.waitUntilAtLeastOneExists(hasText("Tercera nota"), 10_000)

        // Each title's top edge in root coordinates. Listed in rank order, these values must
        // already be sorted if the rows run downwards.
        val tops = listOf("Primera nota", "Segunda nota", "Tercera nota").map {
            compose.onNodeWithText(it).getUnclippedBoundsInRoot().top
        }
        assertEquals(tops.sorted(), tops)
        // sorted() also accepts equal values, so this strict check catches the first two rows
        // sharing one top edge.
        assertTrue(tops[0] < tops[1])
        compose.onNodeWithText("La más leída").assertExists()
        // onNodeWithText matches the whole text by default, so these find rank labels of exactly
        // "2" and "3".
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("3").assertExists()
    }

    @Test
    fun aTapOpensTheArticle() {
        val activity = showList()
        compose.waitUntilAtLeastOneExists(hasText("Segunda nota"), 10_000)

        compose.onNodeWithText("Segunda nota").performClick()

        // The start may be recorded on the activity's shadow or on the application's, depending on
        // the context used, so both are checked, activity first.
        val started = shadowOf(activity).nextStartedActivity
            ?: shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component?.className)
        // Page 1 is the tapped "Segunda nota", the second item of the list (zero-based).
        assertEquals(1, started.getIntExtra("keyCurrentPage", -1))
    }

    @Test
    fun withTheServerDownItShowsTheErrorAndRetryLoads() {
        // Set before showList so that the very first load gets the 503.
        down = true
        showList()
        compose.waitUntilAtLeastOneExists(hasText("No se pudieron cargar las notas."), 10_000)

        // Cleared before the tap so that the reload triggered by the retry button gets the feed.
        down = false
        compose.onNodeWithText("Reintentar").performClick()

        compose.waitUntilAtLeastOneExists(hasText("Primera nota"), 10_000)
        compose.onNodeWithText("Tercera nota").assertExists()
    }

    @Test
    fun anEmptyListFromTheServerShowsAnEmptyScreen() {
        feed = """{"header": {"name": "Lo más visto"}, "ads": [], "articles": []}""".toByteArray()
        showList()
        // An empty list shows no title to wait for, so the test polls the view model's state
        // instead of the UI.
        compose.waitUntil(10_000) { viewModel.loMasVistoDownloadUiState is LoMasVistoDownloadUiState.Success }
        // Lets the Success state recompose before the absence check; otherwise the check could
        // pass against an earlier frame.
        compose.waitForIdle()
        compose.onNodeWithText("No se pudieron cargar las notas.").assertDoesNotExist()
    }
}
