/*
 * Produces the front page ("portada") data for a section as a Flow of Resource states, choosing
 * between the locally stored copy and a fresh download of the section's JSON feed. getPortada
 * drives the work. It reads the Seccion row and decides whether to download using cache age, a
 * per-section refresh throttle, the caller's flags and a remote checksum. A download goes through
 * downloadPortada, and its result is written back to DataBaseManager. Stored data is rebuilt
 * through getFromDB. Both paths pass articles through filterAndSort for the requested column
 * count. The throttle times live only in this instance's lastRefreshTimes map, so they start empty
 * for each new repository.
 */
package com.tallevel.noticiasplay.portadas.data.repository

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.net.await
import com.tallevel.grdroid.preferences.GRPreferences
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.portadas.data.dto.Checksum
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig
import com.tallevel.noticiasplay.portadas.domain.PortadaData
import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository
import com.tallevel.noticiasplay.utilities.BaseRepository
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Resource
import com.tallevel.noticiasplay.utilities.Utils
import java.io.IOException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.Request

/**
 * DataBaseManager supplies sections, stored articles, ad configs and config strings, and receives
 * downloaded content. The DataStore is read only for the boolean stored under Config.MODO_TEXTO.
 */
class PortadasRepositoryImpl @Inject constructor(
    private val context: Context,
    private val dataBaseManager: DataBaseManager,
    private val dataStore: DataStore<Preferences>
) : BaseRepository(), PortadasRepository {

    /**
     * Keyed by portada id, holding the System.currentTimeMillis() value of the last
     * refresh-triggered download. It is kept in memory only and is never persisted.
     */
    private val lastRefreshTimes: MutableMap<Int, Long> = mutableMapOf()

    /**
     * Fetches the small checksum document that sits beside a section's feed and returns its parsed
     * Checksum. Returns null when the section or its feedUrl is missing, on a non-2xx status, on
     * an empty body, or on IOException or SerializationException. Other exceptions propagate to
     * the caller.
     */
    private suspend fun getChecksum(portadaId: Int): Checksum? {
        Log.d(TAG, "getChecksum $portadaId")
        val seccion = dataBaseManager.getSeccion(portadaId)
        val feedUrl = seccion?.feedUrl
        // The checksum URL comes from the feed URL by text substitution, so ".../portada.json"
        // becomes ".../portada_checksum.json". Every ".json" occurrence in the URL is replaced,
        // not just the extension.
        val checksumUrl = feedUrl?.replace(".json", "_checksum.json")

        Log.d(TAG, "getChecksum $checksumUrl")
        return checksumUrl?.let { url ->
            val queryParams = emptyMap<String, String>()
            val httpResponse: HttpResponse<Checksum> = try {
                val uriBuilder = Uri.parse(url).buildUpon()
                for ((key, value) in queryParams) {
                    uriBuilder.appendQueryParameter(key, value)
                }
                val request = Request.Builder()
                    .get()
                    .url(uriBuilder.build().toString())
                    .build()
                // Suspends until OkHttp answers instead of blocking the thread. Network failures
                // surface here as IOException.
                HttpClient.invoke().client.newCall(request).await().use { response ->
                if (response.isSuccessful) {
                    // A successful response with no body is still tagged SUCCESS but carries null
                    // data, so the caller receives null.
                    response.body?.string()?.let { body ->
                        HttpResponse(
                            Json.decodeFromString(
                                Checksum.serializer(), body
                            ),
                            response.code,
                            HttpResponse.ResponseDescription.SUCCESS
                        )
                    } ?: HttpResponse(null, response.code, HttpResponse.ResponseDescription.SUCCESS)
                } else {
                    HttpResponse(null, response.code, HttpResponse.ResponseDescription.HTTP_ERROR)
                }
                }
            } catch (e: IOException) {
                HttpResponse(null, null, HttpResponse.ResponseDescription.IO_ERROR)
            } catch (e: SerializationException) {
                HttpResponse(null, null, HttpResponse.ResponseDescription.SERIALIZATION_ERROR)
            }
            // Only SUCCESS yields a value. Every other description is logged and collapses to
            // null, which getPortada treats as "do not download".
            httpResponse.let {
                when (it.responseDescription) {
                    HttpResponse.ResponseDescription.SUCCESS -> it.data
                    else -> {
                        Log.d(TAG, "Error getting checksum: ${it.responseDescription}")
                        null
                    }
                }
            }
        }
    }

    /**
     * Bridges JsonDownloader's callback API into a suspend call and resumes exactly once, with the
     * built PortadaData on success or null on failure. The parser is handed empty containers
     * (infostats3, articles, header, adConfigs), and the success branch wraps those same
     * instances. It then adds the adapter config, plecas, night mode and text-preview flag read at
     * that moment.
     */
    private suspend fun downloadPortada(
        idPortada: Int, feedUrl: String, nombre: String?
    ): PortadaData? = suspendCoroutine { continuation ->
        Log.d(TAG, "downloadPortada($idPortada, $feedUrl, $nombre)")
        val infostats3 = Infostats3()
        val articles = ArrayList<ArticuloBase>()
        val header = Header()
        val adConfigs = ArrayList<AdConfig>()

        // Marks this page as the "play" portada when its id equals the configured ID_PORTADA_PLAY.
        // The -1 passed to coarseInt is the fallback value.
        val isPortadaPlay =
            idPortada == Utilities.coarseInt(dataBaseManager.getConfig(Config.ID_PORTADA_PLAY), -1)

        val parser = ArticuloParser(
            context, infostats3, articles, header, adConfigs, idPortada
        )
        JsonDownloader().parser(parser).async(feedUrl, { success, _ ->
            if (success) {
                val adapterConfig = getAdapterConfig(nombre)

                val plecas = dataBaseManager.plecasAplicacion

                val modoNocturno =
                    dataBaseManager.getConfig(Config.MODO_NOCTURNO, "1") == "1"

                // Blocks the callback thread until DataStore yields its first Preferences
                // snapshot. A missing key or an empty flow both end up as false.
                val articlePreviewTextMode = runBlocking {
                    dataStore.data.map { preferences: Preferences ->
                        preferences[booleanPreferencesKey(Config.MODO_TEXTO)] ?: false
                    }.firstOrNull()
                } ?: false

                val portadaData = PortadaData(
                    articles,
                    infostats3,
                    header,
                    adConfigs,
                    isPortadaPlay,
                    adapterConfig,
                    plecas,
                    articlePreviewTextMode,
                    modoNocturno
                )
                continuation.resume(portadaData)
            } else {
                continuation.resume(null)
            }
        })
    }

    /**
     * Turns flat config strings into an AdapterConfig. Flags are true only for the exact string
     * "1". Numeric values become null when they do not parse, and nombre is passed through
     * unchanged. No caching is done, so every call rereads the database.
     */
    private fun getAdapterConfig(nombre: String?): AdapterConfig {
        val idPortadaPlay = dataBaseManager.getConfig(Config.VAL_ID_PORTADA_PLAY).toIntOrNull()

        val adOpenExBrowser = dataBaseManager.getConfig(Config.AD_OPEN_EX_BROWSER) == "1"
        val enableWsAds = dataBaseManager.getConfig(Config.ENABLE_WS_ADS) == "1"
        val urlWsAds = dataBaseManager.getConfig(Config.URL_WS_ADS)
        val ignoreDomains = dataBaseManager.getConfig(Config.VAL_IGNORE_DOMAINS)
        val listMarginColor = dataBaseManager.getConfig(Config.VAL_LIST_MARGIN_COLOR)
        // Any non-blank value enables the container, so "0" also counts as true here.
        val showAdContainer = dataBaseManager.getConfig(Config.SHOW_AD_CONTAINER).isNotBlank()
        var urlWsLigaUniversal = dataBaseManager.getConfig(Config.URL_WS_LIGA_UNIVERSAL)
        // An empty config value falls back to the bundled ligaUniversal string resource.
        if (urlWsLigaUniversal.isEmpty()) {
            urlWsLigaUniversal = context.getString(R.string.ligaUniversal)
        }
        val urlWsArticulos = dataBaseManager.getConfig(Config.URL_WS_ARTICULOS)
        val adsLabelEnabled = GRPreferences.getIntProperty(context, "AdsLabelEnabled") == 1
        val fontFloor = dataBaseManager.getConfig(Config.VAL_FONT_FLOOR).toIntOrNull()
        // Defaults to enabled when the value is missing or not numeric. For example, "" becomes
        // null, then 1, so true, while "0" gives false and "2" gives false.
        val rpvEnabled = (dataBaseManager.getConfig(Config.VAL_RPV_ENABLED).toIntOrNull() ?: 1) == 1
        val rpvMaxItems = dataBaseManager.getConfig(Config.VAL_RPV_MAX_ITEMS).toIntOrNull()
        val listShowMargin = dataBaseManager.getConfig(Config.VAL_LIST_SHOW_MARGIN) == "1"

        val valAspectoCelda =
            dataBaseManager.getConfig(Config.VAL_ASPECTO_CELDA).toFloatOrNull()

        return AdapterConfig(
            idPortadaPlay,
            adOpenExBrowser,
            enableWsAds,
            urlWsAds,
            ignoreDomains,
            listMarginColor,
            showAdContainer,
            urlWsLigaUniversal,
            urlWsArticulos,
            adsLabelEnabled,
            fontFloor,
            rpvEnabled,
            rpvMaxItems,
            listShowMargin,
            nombre,
            valAspectoCelda
        )
    }

    /**
     * Rebuilds a PortadaData from stored section data without any network access. The header is
     * copied field by field from the Seccion, infostats3 is a new empty instance, and articles
     * keep the constructor default. Callers therefore always replace articles through copy() with
     * the filtered database list.
     */
    private fun getFromDB(portadaId: Int, seccion: Seccion): PortadaData {
        Log.d(TAG, "getFromDB($portadaId, $seccion)")
        val isPortadaPlay = portadaId ==
                Utilities.coarseInt(dataBaseManager.getConfig(Config.ID_PORTADA_PLAY), -1)

        val infostats3 = Infostats3()
        val header = Header()
        header.name = seccion.nombre
        header.description = seccion.description
        header.bkgUrl = seccion.bkgUrl
        header.logoUrl = seccion.logoUrl
        header.urlCanonica = seccion.urlCanonica
        header.style = seccion.style

        // Ad configs are stored under the portada id as a string, matching the key used by
        // saveAdConfig in getPortada.
        val adConfigs = dataBaseManager.getAdConfigsSeccion(portadaId.toString())
        val adapterConfig = getAdapterConfig(seccion.nombre)
        val plecas = dataBaseManager.plecasAplicacion

        val modoNocturno =
            dataBaseManager.getConfig(Config.MODO_NOCTURNO, "1") == "1"

        val articlePreviewTextMode = runBlocking {
            dataStore.data.map { preferences: Preferences ->
                preferences[booleanPreferencesKey(Config.MODO_TEXTO)] ?: false
            }.firstOrNull()
        } ?: false

        // Articles keep their default value
        return PortadaData(
            infostats3 = infostats3,
            header = header,
            adConfigs = adConfigs,
            isPortadaPlay = isPortadaPlay,
            adapterConfig = adapterConfig,
            plecasCineguia = plecas,
            readerMode = articlePreviewTextMode,
            nightMode = modoNocturno
        )
    }

    /**
     * Prepares articles for display in an nColumnas layout. An article is kept only when its hub
     * position for that layout is at least 0 and its size is greater than 0. Non-promo Anuncio
     * items are also dropped when ads are disabled for the user; with showAdsEnabled false, an
     * Anuncio with isPromo true still passes. Survivors are sorted by ascending position, and
     * sortedBy keeps ties in input order. A null hubInfo throws, which getPortada's catch turns
     * into an error Resource.
     */
    private fun filterAndSort(
        list: List<ArticuloBase>, showAdsEnabled: Boolean, nColumnas: Int
    ): List<ArticuloBase> {
        Log.d(
            TAG,
            "filterAndSort(" +
                    "list, $showAdsEnabled, $nColumnas" +
                    ") \n" +
                    "Filtrando y ordenando para mostrar"
        )
        return list
            // Fetches adConfigs when it's an Anuncio
            .map { art ->
                if (art is Anuncio) {
                    // Mutates the Anuncio in place, so the objects in the input list also carry
                    // the looked-up adConfig afterwards.
                    art.adConfig = dataBaseManager.getAdConfig(
                        art.arrNexusIndex, art.url, art.adType, art.adBrowseOut, 0
                    )
                }
                return@map art
            }
            // Filters
            .filter { art ->
                return@filter art.hubInfo!!.getPosByCols(nColumnas) >= 0 &&
                        art.hubInfo!!.getSizeByCols(nColumnas) > 0 &&
                        !(!showAdsEnabled && art is Anuncio && !art.isPromo)
            }
            // Sorts
            .sortedBy { it.hubInfo!!.getPosByCols(nColumnas) }
    }

    /**
     * Emits Loading, then one or more terminal Success/Error values. The whole body runs on
     * Dispatchers.IO, and any exception thrown upstream becomes a single Resource.Error built from
     * the exception's toString(). When the section is missing, the caller's feedUrl and nombre are
     * used. In every other path, only the section's stored values are used.
     */
    override fun getPortada(
        portadaId: Int,
        bypassDownload: Boolean,
        refresh: Boolean,
        numberOfColumns: Int,
        feedUrl: String?,
        nombre: String?,
        saveToDb: Boolean?,
        forceDownload: Boolean?
    ): Flow<Resource<PortadaData>> = flow {
        Log.d(
            TAG, "getPortada($portadaId, $bypassDownload, $refresh, $numberOfColumns)"
        )
        // Loading always comes first, before any database or network work, so collectors can show
        // progress immediately.
        emit(Resource.Loading())

        // Gets seccion if it exists
        val seccion = dataBaseManager.getSeccion(portadaId)
        // An unknown section is never stored. When feedUrl is present, it is downloaded once and
        // emitted as parsed, without filterAndSort.
        if (seccion == null) {
            // If it doesn't exist, tries to download if feedUrl is not null
            if (!feedUrl.isNullOrBlank()) {
                Log.d("PortadasRepositoryImpl", "No existe la sección, obteniendo de url $feedUrl")
                val portadaData = downloadPortada(portadaId, feedUrl, nombre)
                if (portadaData != null) {
                    Log.d("PortadasRepositoryImpl", "Portada $feedUrl descargada exitosamente")
                    // Returns full PortadaData
                    emit(Resource.Success(portadaData))
                    return@flow
                } else {
                    Log.e(
                        "PortadasRepositoryImpl", "No se pudo descargar la portada $nombre $feedUrl"
                    )
                    emit(
                        Resource.Error("Seccion con id $portadaId no existe y no pudo descargarse de $feedUrl")
                    )
                    return@flow
                }
            }
            Log.d("PortadasRepositoryImpl", "No existe la sección con id $portadaId")
            emit(Resource.Error("Seccion with id $portadaId not found"))
            return@flow
        }
        // If it exists, will proceed with normal flow
        val cacheTimeThreshold = Utilities.coarseInt(
            dataBaseManager.getConfig(Config.VAL_TIME_CACHE_SECCION), 180000
        )
        // Both values are milliseconds compared against System.currentTimeMillis(). The fallbacks
        // passed in are 180000 for cache freshness and 30000 for the refresh throttle.
        val refreshTimeThreshold = Utilities.coarseInt(
            dataBaseManager.getConfig(Config.VAL_TIME_RELOAD_SECCION), 30000
        ).toLong()
        // newChecksum starts equal to the stored value. Only the checksum branch below changes it,
        // so the other download paths write the existing checksum back unchanged.
        val currentChecksum = seccion.checksumIndividual
        var newChecksum = currentChecksum
        val showAdsEnabled = Utils.showAdsByUserProfile(context, 2)

        //  If it's not been `cacheTimeThreshold` miliseconds since the last full download
        val isFresh = System.currentTimeMillis() - seccion.timestamp < cacheTimeThreshold

        // Time since last refresh
        val lastRefreshed = lastRefreshTimes[portadaId] ?: 0L

        // The branches are checked in order, and the first match wins. For example, with refresh
        // true, a last refresh 10000 ms ago and a 30000 threshold, the third branch fails and the
        // checksum decides. A stale section with refresh false also reaches the checksum branch.
        // bypassDownload only matters when the section is stale or refresh is set.
        val shouldDownload =
            if ((isFresh && !refresh)) {
                Log.d("PortadasRepositoryImpl", "No es necesario descargar, isFresh = true y refresh = false");
                false
            } else if (bypassDownload) {
                Log.d("PortadasRepositoryImpl", "No descargando, bypassDownload = true");
                false
            } else if (refresh && System.currentTimeMillis() - lastRefreshed > refreshTimeThreshold) {
                Log.d("PortadasRepositoryImpl", "Descargando, refresh = true y tiempo se cumple");
                // The time is recorded before the download runs, so a failed download still starts
                // a new throttle window.
                lastRefreshTimes[portadaId] = System.currentTimeMillis()
                true
            } else {
                // Downloads only if the new checksum is not null and differs from currentChecksum
                newChecksum = getChecksum(portadaId)?.checksum?.toString()
                Log.d(
                    "PortadasRepositoryImpl",
                    "newChecksum = $newChecksum; currentChecksum = $currentChecksum"
                )
                // A null remote checksum, from a network, parse or missing-URL failure, never
                // triggers a download. Only a non-null value that differs from the stored one
                // does.
                newChecksum != null && currentChecksum != newChecksum
            }
        Log.d(
            "PortadasRepositoryImpl",
            "refreshTimeThreshold = $refreshTimeThreshold; " +
                    "mustDownload = $shouldDownload"
        )
        // Tries to download
        if (shouldDownload || forceDownload == true) {
            // forceDownload reaches here even when bypassDownload is true or the checksum matches.
            if (!seccion.feedUrl.isNullOrBlank()) {
                // On success, the articles, timestamp, checksum, infostats/header values and ad
                // configs are all persisted before emitting. Because of this, the next call sees a
                // fresh timestamp and an up-to-date checksum.
                downloadPortada(portadaId, seccion.feedUrl!!, seccion.nombre)
                    ?.let { portadaData ->
                        dataBaseManager.saveArticlesNT(portadaData.articles, portadaId)
                        dataBaseManager.updateSeccionTimestamp(portadaId, System.currentTimeMillis())
                        newChecksum?.let { dataBaseManager.updateChecksumIndividual(portadaId, it) }
                        dataBaseManager.addIS3ValuesSeccion(
                            portadaId,
                            portadaData.infostats3,
                            portadaData.header
                        )
                        dataBaseManager.addHeaderValuesSeccion(portadaId, portadaData.header)
                        dataBaseManager.saveAdConfig(portadaData.adConfigs, portadaId.toString())
                        emit(
                            Resource.Success(
                                portadaData.copy(
                                    articles = filterAndSort(
                                        portadaData.articles, showAdsEnabled, numberOfColumns
                                    )
                                )
                            )
                        )
                    }
                    // If download fails, show what's on db
                    ?: run {
                        // A failed download degrades to the stored content, still reported as
                        // Success, with articles filtered for the current column count.
                        val articlesDB = dataBaseManager.getArticulos(portadaId)
                        emit(
                            Resource.Success(
                                getFromDB(portadaId, seccion).copy(
                                    articles = filterAndSort(
                                        articlesDB, showAdsEnabled, numberOfColumns
                                    )
                                )
                            )
                        )
                    }
            } else {
                // A section row without a feed URL cannot be downloaded, even when a download was
                // requested.
                emit(Resource.Error("Feed url is null"))
            }
            return@flow
        } else {
            // When no download is needed, the stored articles are used as long as there are any.
            // An empty table falls through to the first-time download below, whatever the
            // freshness or bypass flags were.
            val articlesDB = dataBaseManager.getArticulos(portadaId)
            // No download needed, shows data from db
            if (articlesDB.isNotEmpty()) {
                Log.d(
                    "PortadasRepositoryImpl",
                    "Mostrando portada desde base de datos: id seccion = $portadaId, nombre = ${seccion.nombre}"
                )

                // Returns Resource with filtered articles
                emit(
                    Resource.Success(
                        getFromDB(portadaId, seccion).copy(
                            articles = filterAndSort(
                                articlesDB, showAdsEnabled, numberOfColumns
                            )
                        )
                    )
                )
                return@flow
            }
        }
        // Else, it's a fresh seccion, so it downloads.
        Log.d(
            "PortadasRepositoryImpl",
            "Portada has no content, probably due to first time seeing portada. Downloading now..."
        )
        // Both !! operators throw when the section has no feed URL or the download fails. The
        // outer catch then reports the failure as an error Resource.
        val portadaData = downloadPortada(portadaId, seccion.feedUrl!!, seccion.nombre)!!
        dataBaseManager.saveArticlesNT(portadaData.articles, portadaId)
        dataBaseManager.updateSeccionTimestamp(portadaId, System.currentTimeMillis())
        newChecksum?.let { dataBaseManager.updateChecksumIndividual(portadaId, it) }
        dataBaseManager.addIS3ValuesSeccion(
            portadaId, portadaData.infostats3, portadaData.header
        )
        dataBaseManager.addHeaderValuesSeccion(portadaId, portadaData.header)
        dataBaseManager.saveAdConfig(portadaData.adConfigs, portadaId.toString())
        emit(
            Resource.Success(
                portadaData.copy(
                    articles = filterAndSort(portadaData.articles, showAdsEnabled, numberOfColumns)
                )
            )
        )

    }.flowOn(Dispatchers.IO)
        .catch { emit(Resource.Error(it.toString())) }

    companion object {
        const val TAG = "PortadasRepositoryImpl"
    }
}
