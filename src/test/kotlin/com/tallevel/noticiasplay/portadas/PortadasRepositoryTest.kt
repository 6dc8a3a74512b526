package com.tallevel.noticiasplay.portadas

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.portadas.data.repository.PortadasRepositoryImpl
import com.tallevel.noticiasplay.portadas.domain.PortadaData
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Resource
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/** The covers' data: what the server's section feed gives, and when a refresh downloads it again. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class PortadasRepositoryTest {

    private val server = NewsServer().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        TestApp.loadData(server)
    }

    @After
    fun tearDown() = TestApp.stop(server)

    /** Collects the flow off the main thread while the main looper runs the downloader's callbacks. */
    private fun load(repo: PortadasRepositoryImpl, id: Int, refresh: Boolean): List<Resource<PortadaData>> {
        val result = AtomicReference<List<Resource<PortadaData>>>()
        thread { result.set(runBlocking { repo.getPortada(id, false, refresh, 1, null, null, true).toList() }) }
        val end = System.currentTimeMillis() + 15000
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.get()
    }

    @Test
    fun coverHoldsTheFeedInGridOrder() {
        val dm = Utils.getDataManager(app)
        val repo = PortadasRepositoryImpl(app, dm, app.dataStore)
        val last = load(repo, 10, true).last()

        assertTrue(last is Resource.Success)
        val articles = last.data!!.articles
        assertTrue(articles.isNotEmpty())
        assertEquals(articles.sortedBy { it.hubInfo!!.getPosByCols(1) }.map { it.id }, articles.map { it.id })
    }

    @Test
    fun refreshDownloadsOnlyForANewChecksum() {
        val dm = Utils.getDataManager(app)
        val repo = PortadasRepositoryImpl(app, dm, app.dataStore)
        val serverChecksum = dm.getSeccion(10)!!.checksumIndividual

        // The first pull to refresh always downloads; the next ones within the reload time ask the checksum.
        load(repo, 10, true)
        dm.updateSeccionTimestamp(10, 1L)

        // Same checksum on the server: the stored cover is shown, nothing is downloaded.
        assertTrue(load(repo, 10, true).last() is Resource.Success)
        assertEquals(1L, dm.getSeccion(10)!!.timestamp)

        // The server's checksum is newer than the stored one: the feed is downloaded again.
        dm.updateChecksumIndividual(10, "0")
        assertTrue(load(repo, 10, true).last() is Resource.Success)
        assertNotEquals(1L, dm.getSeccion(10)!!.timestamp)
        assertEquals(serverChecksum, dm.getSeccion(10)!!.checksumIndividual)
    }
}
