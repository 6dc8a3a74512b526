/*
 * Downloads news in a WorkManager job and then refreshes the widgets. Shared flags in the
 * companion coordinate scheduling. enqueueWork adds a job only when none is running or scheduled
 * and the widget content worker is idle. doWork marks itself running and clears scheduled. When
 * shouldLoop is set, its completion callback queues the next run after period and marks it
 * scheduled. broadcast clears running and announces the update through the ACTION intent.
 */
package com.tallevel.noticiasplay.workers

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tallevel.noticiasplay.utilities.DownloadNews
import com.tallevel.noticiasplay.widget.WidgetContentUpdateWorker
import com.tallevel.noticiasplay.widget.updateDataOnWidget
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DownloadNewsWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private var downloadNews: DownloadNews? = null

    companion object {
        var running = false
        var scheduled = false
        var shouldLoop = false
        var retryCounter = 0
        const val retryLimit = 2
        var period: Long = 60000 // 1 minuto
        var retryDelay: Long = 5000 // 5 segundos

        const val ACTION = "com.tallevel.noticiasplay.services.NEWS_UPDATED"

        fun enqueueWork(context: Context, addDelay: Boolean = false) {
            try {
                // A call is ignored while any of the three flags is set, so at most one download
                // is pending or active through this path.
                if (!running && !scheduled && !WidgetContentUpdateWorker.running) {
                    val workRequest = OneTimeWorkRequestBuilder<DownloadNewsWorker>()
                    // With addDelay the job waits period milliseconds, for example 60000 ms, or
                    // one minute, before it runs.
                    if (addDelay) workRequest.setInitialDelay(period, TimeUnit.MILLISECONDS)
                    WorkManager.getInstance(context).enqueue(workRequest.build())
                    retryCounter = 0
                }
            } catch (ise: IllegalStateException) {
                val ioScope = CoroutineScope(Dispatchers.IO)
                ioScope.launch {
                    val workRequest = OneTimeWorkRequestBuilder<DownloadNewsWorker>()
                    if (addDelay) workRequest.setInitialDelay(period, TimeUnit.MILLISECONDS)
                    WorkManager.getInstance(context).enqueue(workRequest.build())
                }
            }
        }

        fun broadcast(context: Context) {
            running = false
            val broadcastIntent = Intent(ACTION)
            context.sendBroadcast(broadcastIntent)
        }
    }

    override fun doWork(): Result {
        running = true
        scheduled = false

        downloadNews = DownloadNews(applicationContext)
        downloadNews?.start {
            if (shouldLoop) {
                // enqueueWork's guard still applies here, so this enqueues only if running has
                // already been cleared, which broadcast does.
                enqueueWork(applicationContext, addDelay = true)
                scheduled = true
            }
            // Blocks the callback's thread until every widget has been refreshed.
            runBlocking {
                // Update data on widgets
                updateDataOnWidget(applicationContext)
            }
        }

        // Always reports success, whatever the outcome of the download.
        return Result.success()
    }
}
