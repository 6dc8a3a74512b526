/*
 * Runs DownloadNewsWorker once under Robolectric against a local NewsServer, after
 * TestApp.loadData. The test deletes the cover section's stored articles, registers a receiver for
 * the worker's broadcast, sets the loop flag and calls doWork. It then checks that the articles
 * are back, that a broadcast arrived and that exactly one job waits in WorkManager. The
 * shouldLoop, running and scheduled flags sit on the worker class and persist across tests, so
 * tearDown resets all three before stopping the server.
 */
package com.tallevel.noticiasplay.workers

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.TestListenableWorkerBuilder
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.database.SQLiteDatabaseHelper
import com.tallevel.noticiasplay.services.NewsBroadcastReceiver
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig

/** The background download: fetches the main cover's feed from the server, saves it and announces it. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class DownloadNewsWorkerTest {

    private val server = NewsServer().start()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestApp.loadData(server)
    }

    @After
    fun tearDown() {
        DownloadNewsWorker.shouldLoop = false
        DownloadNewsWorker.running = false
        DownloadNewsWorker.scheduled = false
        TestApp.stop(server)
    }

    @Test
    fun downloadsSavesBroadcastsAndQueuesTheNextRun() {
        val dm = Utils.getDataManager(ctx)
        val idPortada = dm.getConfig(Config.ID_PORTADA_TR).toInt()
        // Forget the cover's articles the start saved, so that only the worker can bring them back.
        SQLiteDatabaseHelper(ctx).writableDatabase
            .delete("NoticiasSeccion", "sectionId = ?", arrayOf(idPortada.toString()))
        // Checked with the same query as the final assertion, so both checks measure the same
        // rows.
        assertTrue(dm.getArtsSeccionWidget(idPortada).isEmpty())

        // Incremented by the receiver's callback; waitFor below polls until at least one broadcast
        // has arrived.
        var received = 0
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app, such as the
        // worker's.
        ctx.registerReceiver(
            NewsBroadcastReceiver { received++ }, IntentFilter(DownloadNewsWorker.ACTION), Context.RECEIVER_NOT_EXPORTED
        )
        // Set before doWork, which reads it during the run; tearDown clears it so that other tests
        // do not loop.
        DownloadNewsWorker.shouldLoop = true

        val worker = TestListenableWorkerBuilder<DownloadNewsWorker>(ctx).build()
        // doWork is called directly rather than through WorkManager, so this run is not among the
        // queued work checked below.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertNotNull(waitFor { received.takeIf { it > 0 } })

        assertTrue(dm.getArtsSeccionWidget(idPortada).isNotEmpty())
        // running is false again once doWork has returned.
        assertFalse(DownloadNewsWorker.running)
        // The loop goes on: the next download waits in WorkManager for its period.
        val queued = waitFor {
            // get() blocks on the ListenableFuture; only ENQUEUED work is listed, so a job waiting
            // out its delay counts.
            WorkManager.getInstance(ctx).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
                .takeIf { it.isNotEmpty() }
        }
        // Exactly one entry: a second would mean the next run was queued twice.
        assertEquals(1, queued!!.size)
        assertTrue(DownloadNewsWorker.scheduled)
    }
}
