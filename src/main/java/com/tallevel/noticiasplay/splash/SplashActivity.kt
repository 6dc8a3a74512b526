/*
 * The launcher. It loads the server's configuration, the sections and their category menus, the
 * menus (right menu, social networks, tutorial, start messages) and the main cover's feed into the
 * local database, then opens MainActivity on the real-time module. When the server can't be
 * reached it shows the error and a retry button and stays.
 *
 * The first address comes from serverUrl: the system property noticiasplay.server when set (the
 * start command and the tests point it at the server stand-in on this machine), otherwise the
 * string resource splash_url_servidor.
 *   {base}app/config.json     {"configs": {name: value}}      -> Config table
 *   {base}app/secciones.json  {"categorias": [{tipo, id, nombre, feedUrl, secciones: [{id, uid,
 *                             nombre, descripcion, feedUrl, posicion, txtColor, libre, buscador,
 *                             tipoPortada, urlCanonica}]}]}  -> Seccion and CategoriaSeccion
 *   {base}app/menus.json      {name: [items]}                 -> Config table, one JSON value a name
 */
package com.tallevel.noticiasplay.splash

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

class SplashActivity : AppCompatActivity() {

    /**
     * Set in onCreate before load() first runs; load() reads all three, so it must not run before
     * onCreate.
     */
    private lateinit var progress: ProgressBar
    private lateinit var message: TextView
    private lateinit var retry: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        progress = findViewById(R.id.splash_progress)
        message = findViewById(R.id.splash_message)
        retry = findViewById(R.id.splash_retry)
        // Retry reruns the whole sequence from the configuration onward; the button stays hidden
        // while a load is running.
        retry.setOnClickListener { load() }
        load()
    }

    /**
     * Resets the screen to its loading look before each attempt, so a retry hides the previous
     * error and its button.
     */
    private fun load() {
        progress.visibility = View.VISIBLE
        retry.visibility = View.GONE
        message.setText(R.string.splash_cargando)
        // lifecycleScope cancels the coroutine when the activity is destroyed, so openMain or the
        // error views aren't touched after that. The code after withContext runs back on the main
        // thread, where views may be changed.
        lifecycleScope.launch {
            // Network and database work runs on the IO dispatcher. applicationContext keeps that
            // background work from holding on to this activity.
            val ok = withContext(Dispatchers.IO) { loadAppData(applicationContext) }
            if (ok) {
                openMain()
            } else {
                progress.visibility = View.GONE
                message.setText(R.string.splash_error)
                retry.visibility = View.VISIBLE
            }
        }
    }

    private fun openMain() {
        val dm = Utils.getDataManager(this)
        // Cover to open: the ID_PORTADA_TR config read as an Int. When it is missing or not a
        // number, the first section of module 1 is used instead, the same rule loadAppData uses,
        // so MainActivity opens the cover whose feed was just loaded.
        val idPortada = dm.getConfig(Config.ID_PORTADA_TR).toIntOrNull() ?: dm.getFirstIdSeccion(MODULE_TR)
        // MainActivity is named by a string, so renaming or moving that class breaks this only at
        // run time.
        val intent = Intent().setClassName(this, MAIN_ACTIVITY)
            .putExtra(KEY_SPLASH, true)
            .putExtra(KEY_OPEN_MODULE, MODULE_TR)
            .putExtra(KEY_CURR_PORTADA, idPortada)
        startActivity(intent)
        // Finishing here keeps back navigation from MainActivity from returning to the splash.
        finish()
    }

    companion object {
        private const val TAG = "SplashActivity"
        const val SERVER_PROPERTY = "noticiasplay.server"
        private const val MAIN_ACTIVITY = "com.tallevel.noticiasplay.activities.MainActivity"
        private const val KEY_SPLASH = "keySplash"
        private const val KEY_OPEN_MODULE = "keyOpenModule"
        private const val KEY_CURR_PORTADA = "currPortada"
        private const val MODULE_TR = 1

        /** Address of the news web services, ending in "/"; "" when none is set. */
        fun serverUrl(ctx: Context): String {
            // The system property wins over the resource. Example: a value ending in "api" becomes
            // "api/", so base + "app/config.json" gives "api/app/config.json"; a value already
            // ending in "/" is kept as it is.
            val url = System.getProperty(SERVER_PROPERTY) ?: ctx.getString(R.string.splash_url_servidor)
            // An empty value stays empty, which loadAppData treats as "no server".
            return if (url.isEmpty() || url.endsWith("/")) url else "$url/"
        }

        /** Stale data: shows the splash again, which reloads everything and reopens MainActivity. */
        fun reloadAppData(activity: Activity) {
            // NEW_TASK with CLEAR_TASK removes every activity of the task, not only the caller, so
            // the splash starts alone and reloads everything.
            activity.startActivity(
                Intent(activity, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.finish()
        }

        /** Downloads and stores the configuration, sections, menus and main cover; false when any step fails. */
        fun loadAppData(ctx: Context): Boolean {
            val base = serverUrl(ctx)
            // Without an address nothing is fetched, and the splash shows the error and the retry
            // button.
            if (base.isEmpty()) return false
            // Any exception, whether HTTP, JSON or database, is logged and turned into false.
            // Steps stored before the failure are not undone here.
            return try {
                val dm = Utils.getDataManager(ctx)

                // Each value is stored as its toString: a nested object becomes its JSON text, and
                // a number becomes its decimal text. Every row gets persist 0.
                val configs = JSONObject(get(base + "app/config.json")).getJSONObject("configs")
                val rows = configs.keys().asSequence().map { name ->
                    ContentValues().apply {
                        put("name", name)
                        put("value", configs.get(name).toString())
                        put("persist", 0)
                    }
                }.toList()
                // A failed save stops before the menus are fetched.
                if (!dm.saveConfigs(rows)) return false

                val menus = JSONObject(get(base + "app/menus.json"))
                // Each top-level name in menus.json becomes one config row holding the JSON text
                // of its value. The result of saveConfig isn't checked, so a failed save here
                // doesn't stop loading.
                menus.keys().forEach { name -> dm.saveConfig(name, menus.get(name).toString(), false) }

                val categorias = JSONObject(get(base + "app/secciones.json")).getJSONArray("categorias")
                val lstCs = mutableListOf<CategoriaSeccion>()
                val lstSecciones = mutableListOf<Seccion>()
                for (i in 0 until categorias.length()) {
                    val c = categorias.getJSONObject(i)
                    val tipo = c.getInt("tipo")
                    lstCs.add(CategoriaSeccion().apply {
                        // Combined key: tipo 2 and id 15 give 2015. It stays unique only while
                        // each id is below 1000.
                        idComp = tipo * 1000 + c.getInt("id")
                        nombre = c.optString("nombre")
                        feedUrl = c.optString("feedUrl")
                    })
                    val secciones = c.getJSONArray("secciones")
                    for (j in 0 until secciones.length()) {
                        val s = secciones.getJSONObject(j)
                        lstSecciones.add(Seccion().apply {
                            id = s.getInt("id")
                            // When uid is missing it falls back to the section's id, which the
                            // line above has already set.
                            uid = s.optInt("uid", id)
                            // Text key "tipo.id", for example "2.15", while idGrupo keeps only the
                            // category id.
                            idCateg = tipo.toString() + "." + c.getInt("id")
                            idGrupo = c.getInt("id")
                            nombre = s.optString("nombre")
                            description = s.optString("descripcion")
                            feedUrl = s.optString("feedUrl")
                            // A missing posicion falls back to the section's place in the array,
                            // counting from 0.
                            posicion = s.optInt("posicion", j)
                            txtColor = s.optString("txtColor")
                            // A missing libre counts as free (1); any other number marks the
                            // section as not free.
                            isLibre = s.optInt("libre", 1) == 1
                            buscador = s.optInt("buscador")
                            alertas = s.optInt("alertas")
                            tipoPortada = s.optInt("tipoPortada", 1)
                            urlCanonica = s.optString("urlCanonica")
                            setVisible(true)
                        })
                    }
                }
                // Sections are saved first. If that fails, || stops there and the categories are
                // not saved.
                if (!dm.saveSecciones(lstSecciones) || !dm.saveCategoriasSeccion(lstCs)) return false

                // Runs after the sections are stored, so getFirstIdSeccion sees the new list. It
                // is the same choice openMain makes.
                val idPortada = dm.getConfig(Config.ID_PORTADA_TR).toIntOrNull() ?: dm.getFirstIdSeccion(MODULE_TR)
                val feedUrl = dm.getSeccion(idPortada)?.feedUrl
                // An unknown section or a blank feed address skips preloading the cover, and the
                // load still succeeds.
                if (!feedUrl.isNullOrEmpty()) {
                    val infostats3 = Infostats3()
                    val header = Header()
                    val adConfigs = ArrayList<AdConfig>()
                    val articles = ArrayList<ArticuloBase>()
                    // The parser fills the four containers passed to it; they are then saved under
                    // the cover's id.
                    ArticuloParser(ctx, infostats3, articles, header, adConfigs, idPortada).parse(get(feedUrl))
                    dm.saveArticlesNT(articles, idPortada)
                    dm.addIS3ValuesSeccion(idPortada, infostats3, header)
                    dm.addHeaderValuesSeccion(idPortada, header)
                    dm.saveAdConfig(adConfigs, idPortada.toString())
                    dm.updateSeccionTimestamp(idPortada, System.currentTimeMillis())
                    // Checksum address: every ".json" in the feed address becomes
                    // "_checksum.json", so "portada.json" gives "portada_checksum.json". A missing
                    // checksum key skips the update, but a failed request throws and makes the
                    // whole load false.
                    JSONObject(get(feedUrl.replace(".json", "_checksum.json"))).opt("checksum")
                        ?.let { dm.updateChecksumIndividual(idPortada, it.toString()) }
                }

                // Written last, so it is only stored when every step before it succeeded.
                dm.saveConfig(Config.TSTAMP_INIT, System.currentTimeMillis().toString(), false)
                true
            } catch (e: Exception) {
                Log.e(TAG, "loadAppData(): " + e.message)
                false
            }
        }

        private fun get(url: String): String {
            // execute() blocks the calling thread; here it is only reached through loadAppData,
            // which load() runs on the IO dispatcher. use closes the response on every path,
            // including the throw.
            HttpClient().client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                // Any non-2xx reply or missing body becomes an IOException carrying the code and
                // address, which loadAppData catches.
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} $url")
                return body
            }
        }
    }
}
