/*
 * Expedited WorkManager job that downloads one article image for the news widgets, stores it
 * scaled down in the cache and redraws the widgets. WidgetListItem asks for an image it does not
 * find in the cache. Before Android 12 expedited work runs as a foreground service, whose
 * notification uses the channel created at app start.
 */
package com.tallevel.noticiasplay.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.widget.ui.NewsWidget
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class ImageLoaderWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "ImageLoaderWorker"
        private const val CHANNEL_ID = "widget_images"
        private const val NOTIFICATION_ID = 4201
        private const val KEY_URL = "url"
        private const val MAX_SIZE = 240

        /**
         * NotificationChannel needs API 26. The channel has to exist before getForegroundInfo
         * posts its notification when expedited work runs as a foreground service.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun createNotificationChannelForExpeditedWorksOnCompatMode(context: Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.widget_images_channel),
                NotificationManager.IMPORTANCE_MIN
            )
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }

        /**
         * The unique name is built from the URL's hash. With KEEP, a second request for the same
         * URL is dropped while the first is still pending or running. Once the expedited quota is
         * used up, the job runs as ordinary work.
         */
        fun enqueueWork(context: Context, url: String) {
            val workRequest = OneTimeWorkRequestBuilder<ImageLoaderWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(workDataOf(KEY_URL to url))
                .build()
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork("$TAG-${url.hashCode()}", ExistingWorkPolicy.KEEP, workRequest)
        }

        /**
         * The name uses the same url.hashCode() key as enqueueWork, so getImage finds the file
         * that doWork wrote.
         */
        fun imageFile(context: Context, url: String): File =
            File(context.applicationContext.cacheDir, "widget_images/${url.hashCode()}.jpg")

        /** The cached image of url, or null when it has not been downloaded yet. */
        fun getImage(context: Context, url: String): Bitmap? {
            val file = imageFile(context, url)
            // decodeFile also yields null when the file exists but cannot be decoded.
            return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
        }
    }

    /**
     * WorkManager calls this when expedited work runs as a foreground service. It posts a
     * minimum-priority notification on CHANNEL_ID.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.baseline_refresh_24)
            .setContentTitle(applicationContext.getString(R.string.widget_images_channel))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    override suspend fun doWork(): Result {
        // Missing input fails at once without a retry.
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val saved = withContext(Dispatchers.IO) {
            try {
                // use closes the response. A non-success status, an empty body or bytes that do
                // not decode all give null, which ends the block with false.
                val bitmap = HttpClient().client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val bytes = response.body?.bytes()
                    if (!response.isSuccessful || bytes == null) null
                    else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                } ?: return@withContext false
                // RemoteViews carry the bitmaps across processes, so only a small copy is kept.
                val scale = minOf(1f, MAX_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
                // For example, 1200x800 gives a scale of 240/1200 = 0.2 and a 240x160 bitmap. A
                // 100x50 image keeps scale 1. maxOf(1, …) keeps thin images at least one pixel
                // wide.
                val scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    maxOf(1, (bitmap.width * scale).toInt()),
                    maxOf(1, (bitmap.height * scale).toInt()),
                    true
                )
                val file = imageFile(applicationContext, url)
                // This creates the widget_images folder on the first write.
                file.parentFile?.mkdirs()
                file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                true
            } catch (e: Exception) {
                Log.e(TAG, "doWork() $url: ${e.message}")
                false
            }
        }
        // A failed download ends with failure, not retry, and the widgets are not redrawn.
        if (!saved) return Result.failure()
        // Redraws every NewsWidget so that its items can now read the cached file.
        NewsWidget().updateAll(applicationContext)
        return Result.success()
    }
}
