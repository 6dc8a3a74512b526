/*
 * Tests the surveys popup in Compose against a local HTTP server. setUp starts a JDK HttpServer on
 * a free loopback port that serves one survey and records each posted answer, saves both endpoint
 * URLs in the app config and builds an in-memory Room database. showPopup wires SondeosApi, the
 * repository, both use cases and the view model onto these and renders the popup in a bare
 * ComponentActivity. The tests check the percentages shown, the answer kept in the database and
 * the body posted. tearDown stops the server and closes the database.
 */
package com.tallevel.noticiasplay.surveys

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity
import com.tallevel.noticiasplay.surveys.data.remote.SondeosApi
import com.tallevel.noticiasplay.surveys.data.repository.SondeoRepositoryImpl
import com.tallevel.noticiasplay.surveys.domain.use_case.GetSondeos
import com.tallevel.noticiasplay.surveys.domain.use_case.SaveResponse
import com.tallevel.noticiasplay.surveys.presentation.SurveysPopup
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SurveysPopupTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: HttpServer
    /**
     * Handlers run on the server's own thread while the test reads from its thread, hence the
     * synchronized list.
     */
    private val posted: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var db: RoomDB

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back from server.address below; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The survey starts with 20 votes in all: 12, 5 and 3.
        server.createContext("/ws/encuestas.json") { ex ->
            val body = """{"encuestas": [{"id": 1, "pregunta": "¿Visitará el mercado?", "opciones": [
                {"id": 1, "texto": "Sí", "votos": 12}, {"id": 2, "texto": "No", "votos": 5},
                {"id": 3, "texto": "No sé", "votos": 3}]}]}""".toByteArray()
            // Sending the exact body length gives a fixed Content-Length; the use block closes the
            // stream, which ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/ws/encuestas/respuestas") { ex ->
            posted.add(ex.requestBody.readBytes().decodeToString())
            val body = """{"estatus": 1}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The trailing slash lets the endpoint paths below be appended directly.
        val base = "http://127.0.0.1:${server.address.port}/"
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Saved before showPopup, which builds the API that uses these endpoints.
        Utils.getDataManager(app).saveConfig(SondeosApi.URL_WS_ENCUESTAS, base + "ws/encuestas.json", true)
        Utils.getDataManager(app).saveConfig(SondeosApi.URL_WS_ENCUESTAS_RESPUESTAS, base + "ws/encuestas/respuestas", true)
        // allowMainThreadQueries lets the tests call the DAO directly on the test thread; each
        // build starts an empty in-memory database.
        db = Room.inMemoryDatabaseBuilder(app, RoomDB::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        server.stop(0)
        db.close()
    }

    private fun showPopup() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The repository uses the in-memory DAO, so answers it saves are what the tests read back
        // from db.
        val repository = SondeoRepositoryImpl(SondeosApi(app), db.sondeoRespuestaDao())
        val viewModel = SurveysViewModel(GetSondeos(repository), SaveResponse(repository))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The popup is requested before the content is set, so the first composition already reads
        // the shown state.
        viewModel.showPopup()
        activity.setContent {
            // collectAsState recomposes on each new state, which is how the popup moves from the
            // question to its results.
            val state by viewModel.state.collectAsState()
            if (state.isShown) SurveysPopup(state = state, onAction = viewModel::onAction)
        }
    }

    @Test
    fun answeringStoresTheAnswerAndShowsResultsWithIt() {
        showPopup()
        // Waits up to 10 seconds for the survey loaded from the server before clicking an option.
        compose.waitUntilAtLeastOneExists(androidx.compose.ui.test.hasText("¿Visitará el mercado?"), 10_000)

        compose.onNodeWithText("Sí").performClick()

        // 12 + 1 of 21 votes
        compose.waitUntilAtLeastOneExists(
            androidx.compose.ui.test.hasContentDescription("Sí (tu respuesta) 61.90%"), 10_000
        )
        // No keeps its 5 votes of the new total of 21: 5 / 21 = 23.81%, shown to two decimals.
        compose.onNodeWithContentDescription("No 23.81%").assertExists()
        compose.onNodeWithText("21 votos").assertExists()
        // No node carries the text "No sé" any more: the options have given way to the results,
        // which are found by content description.
        compose.onAllNodesWithText("No sé").assertCountEquals(0)
        // The answer is posted asynchronously, so the test waits for the handler to record it.
        compose.waitUntil(10_000) { posted.isNotEmpty() }
        // getByPreguntaId(1) lists the stored answers for question 1: only option 1, Sí.
        assertEquals(listOf(1), db.sondeoRespuestaDao().getByPreguntaId(1))
        // single() also fails if the app posted more than once.
        assertEquals("""{"preguntaId":1,"value":1}""", posted.single())
    }

    @Test
    fun anAnsweredSurveyOpensOnItsResults() {
        // Option 2 (No) is stored for question 1 before the popup is built, so the view model
        // finds the survey already answered.
        db.sondeoRespuestaDao().insertRespuesta(SondeoRespuestaEntity(1, 2))
        showPopup()

        // With no new vote the total stays 20: No is 5 / 20 = 25.00% and Sí 12 / 20 = 60.00%.
        compose.waitUntilAtLeastOneExists(
            androidx.compose.ui.test.hasContentDescription("No (tu respuesta) 25.00%"), 10_000
        )
        compose.onNodeWithText("¿Visitará el mercado?").assertExists()
        // No node with the text "Sí" means no options were offered; the popup opens on its
        // results.
        compose.onAllNodesWithText("Sí").assertCountEquals(0)
        compose.onAllNodesWithContentDescription("Sí 60.00%").assertCountEquals(1)
        // Nothing is posted: an answer already stored is not sent again.
        assertEquals(0, posted.size)
    }
}
