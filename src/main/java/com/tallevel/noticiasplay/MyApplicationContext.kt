/*
 * Sets up the application when the process starts. It stores a static reference to itself, builds
 * the playlist and most-viewed containers and the detail preferences repository, sets the HTTP
 * user agent and the news refresh period, and registers activity callbacks. Those callbacks drive
 * background work: starting any non-splash activity turns the DownloadNewsWorker loop on and
 * enqueues news and widget work, and pausing turns the loop off. Every activity gets FLAG_SECURE
 * unless the stored "st" property is nonzero. The class also serves as Coil's ImageLoaderFactory.
 */
package com.tallevel.noticiasplay

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.preferences.GRPreferences
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.InfoGR
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.detail.data.local.DetailPreferencesRepository
import com.tallevel.noticiasplay.loMasVisto.data.DefaultLoMasVistoContainer
import com.tallevel.noticiasplay.loMasVisto.data.LoMasVistoContainer
import com.tallevel.noticiasplay.playlists.di.DefaultPlaylistContainer
import com.tallevel.noticiasplay.playlists.di.PlaylistContainer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.ImageLoaderWorker
import com.tallevel.noticiasplay.widget.WidgetContentUpdateWorker
import com.tallevel.noticiasplay.workers.DownloadNewsWorker
import dagger.hilt.android.HiltAndroidApp
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp(Application::class)
class MyApplicationContext(): Hilt_MyApplicationContext(), ImageLoaderFactory {

  /**
   * Assigned in onCreate, like the two fields below; because it is lateinit, reading it earlier
   * throws.
   */
  lateinit var container: PlaylistContainer

  lateinit var loMasVistoContainer: LoMasVistoContainer

  lateinit var detailPreferencesRepository: DetailPreferencesRepository

  companion object {

    private const val TAG = "MyApplicationContext"
    /**
     * Static handle to the running Application, valid once onCreate has run.
     */
    @get:JvmName("myApplicationContext")
    lateinit var myApplicationContext: MyApplicationContext

    fun getMyApplicationContext(): MyApplicationContext = myApplicationContext
  }

  /**
   * Feedback buttons on search results are for builds under test (debuggable) only.
   */
  fun canSeeFeedback(): Boolean = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

  override fun onCreate() {
    super.onCreate()


    // Set before anything else, so code run by the following steps can already reach the static
    // instance.
    myApplicationContext = this

    container = DefaultPlaylistContainer(this)
    Connectivity.initOnlineValidator(this)
    setupActivityListener()
    // Set on HttpClient before any activity is created.
    HttpClient.setCustomUserAgent(InfoGR.getUserAgent(applicationContext))

    loMasVistoContainer = DefaultLoMasVistoContainer(applicationContext)

    detailPreferencesRepository = DetailPreferencesRepository(dataStore)

    // Intervalo de refresco en minutos; 10 si la configuracion no es numerica
    val minutes = Utils.getDataManager(this).getConfig(Config.VAL_REFRESH_TIME)
    // For example, a configured value of 5 gives 5 * 60 * 1000 = 300000 milliseconds passed to
    // as the period.
    val interval = if (Utilities.isNumeric(minutes)) minutes.toInt() else 10
    DownloadNewsWorker.period = interval * 60 * 1000L

    // Notification channels exist only from Android O onward, so the channel for expedited work is
    // created only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      ImageLoaderWorker.createNotificationChannelForExpeditedWorksOnCompatMode(applicationContext)
    }
  }

  private fun setupActivityListener() {
    registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.i(TAG, "\"st\" : " + GRPreferences.getIntProperty(this@MyApplicationContext, "st"))
        // When "st" is 0, the window is marked secure, which blocks screenshots and display on
        // non-secure screens; any other value leaves the window unprotected. The property is read
        // twice, once for the log line above.
        if (GRPreferences.getIntProperty(this@MyApplicationContext, "st") == 0) {
          activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
      }

      override fun onActivityStarted(activity: Activity) {
        val className = activity.javaClass.name
        // The splash screen is skipped. Starting any other activity enables the news loop,
        // enqueues the download and schedules widget updates every 15 minutes.
        if (!className.contains("SplashActivity")) {
          DownloadNewsWorker.shouldLoop = true
          DownloadNewsWorker.enqueueWork(activity)
          // Runs the widget enqueue in a fresh scope on the main dispatcher, not tied to any
          // lifecycle.
          CoroutineScope(Dispatchers.Main).launch {
              WidgetContentUpdateWorker.enqueueWork(applicationContext, Duration.ofMinutes(15))
          }
        }
        Log.i(TAG, "onActivityStarted()")
      }

      override fun onActivityResumed(activity: Activity) {
        Log.i(TAG, "onActivityResumed()")
      }

      override fun onActivityPaused(activity: Activity) {
        Log.i(TAG, "onActivityPaused()")
        // When moving between activities, the old one pauses before the new one starts, so
        // onActivityStarted switches the loop back on. It stays off when no non-splash activity
        // starts after the pause.
        DownloadNewsWorker.shouldLoop = false
      }

      override fun onActivityStopped(activity: Activity) {
        Log.i(TAG, "onActivityStopped()")
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.i(TAG, "onActivitySaveInstanceState()")
      }

      override fun onActivityDestroyed(activity: Activity) {
        Log.i(TAG, "onActivityDestroyed()")
      }
    })
  }

  override fun newImageLoader(): ImageLoader {
    // Turns memory caching off and routes network loads through the OkHttp client of a new
    // HttpClient.
    return ImageLoader.Builder(this)
      .memoryCache(null)
      .okHttpClient { HttpClient().client }
      .build()
  }
}
