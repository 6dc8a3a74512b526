/*
 * Periodic WorkManager job that refreshes every news widget from the local database. One unique
 * periodic job exists; enqueueWork sets or changes its period. While it runs, `running` is set so
 * that DownloadNewsWorker does not start a download at the same time.
 */
package com.tallevel.noticiasplay.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.tallevel.grdroid.log.Log
import java.time.Duration

class WidgetContentUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "WidgetContentUpdateWorker"
        private const val WORK_NAME = "WidgetContentUpdate"

        @Volatile
        var running = false

        suspend fun enqueueWork(context: Context, duration: Duration) {
            Log.d(TAG, "enqueueWork($duration)")
            val workRequest = PeriodicWorkRequestBuilder<WidgetContentUpdateWorker>(duration).build()
            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )
        }
    }

    override suspend fun doWork(): Result {
        running = true
        try {
            updateDataOnWidget(applicationContext)
        } finally {
            running = false
        }
        return Result.success()
    }
}
