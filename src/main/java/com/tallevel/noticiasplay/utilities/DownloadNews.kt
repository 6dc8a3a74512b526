/*
 * Background refresh of the news: downloads the feeds of the main cover (ID_PORTADA_TR) and of the
 * sections that widgets show, and saves their articles, Infostats values and timestamps in the
 * local database. When it ends, successful or not, it announces the update through
 * DownloadNewsWorker.broadcast and calls onFinish. Nothing is downloaded when the reader limited
 * downloads to Wi-Fi and the device is on another network.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.preferences.GPreferences
import com.tallevel.noticiasplay.workers.DownloadNewsWorker

class DownloadNews(private val context: Context) {

    fun start(onFinish: () -> Unit) {
        val finish = {
            DownloadNewsWorker.broadcast(context)
            onFinish()
        }
        try {
            if (!Connectivity.isOnline(context) ||
                (GPreferences.getUpdateData(context) == 1 && !Connectivity.isConnectedWifi(context))
            ) {
                finish()
                return
            }
            val dm = Utils.getDataManager(context)
            val feeds = (listOf(Utilities.coarseInt(dm.getConfig(Config.ID_PORTADA_TR), 0)) +
                    RoomDB.getDatabase(context).sectionWidgetDao().getSectionIds()).distinct()
                .filter { it > 0 }
                .mapNotNull { id -> dm.getSeccion(id)?.feedUrl?.takeIf { !Utilities.isNullorEmpty(it) }?.let { id to it } }
            if (feeds.isEmpty()) {
                finish()
                return
            }
            // The callbacks run one by one on the main thread; the last one finishes.
            var left = feeds.size
            for ((idPortada, feedUrl) in feeds) {
                val infostats3 = Infostats3()
                val articles = ArrayList<ArticuloBase>()
                val header = Header()
                val adConfigs = ArrayList<AdConfig>()
                val parser = ArticuloParser(context, infostats3, articles, header, adConfigs, idPortada)
                JsonDownloader().parser(parser).async(feedUrl, { success, _ ->
                    try {
                        if (success && articles.isNotEmpty()) {
                            dm.saveArticles(articles, idPortada)
                            dm.addIS3ValuesSeccion(idPortada, infostats3, header)
                            dm.updateSeccionTimestamp(idPortada, System.currentTimeMillis())
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "start() ${e.message}")
                    }
                    if (--left == 0) finish()
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "start() ${e.message}")
            finish()
        }
    }

    private companion object {
        const val TAG = "DownloadNews"
    }
}
