/*
 * Provides the app menu as a flow of resource states, plus two boolean settings kept in DataStore
 * preferences. loadMenu compares the menu version last stored in preferences with the version held
 * in the database config. Only when the cached menu.json exists and both versions match is the
 * file parsed locally. Otherwise the menu is downloaded, parsed, written to the file and its
 * version stored. The feature-dialog and text-mode methods read and write their own preference
 * keys, each with a default when unset.
 *
 * The menu file (address in config Config.MENU_URL, version in config "menu_version"; cached as
 * filesDir/menu.json) is JSON read into MenuDto / Grupo / Elemento, unknown keys ignored:
 *   {"grupos": [
 *     {"nombre": "Servicios", "expanded": true,
 *      "elementos": [
 *        {"text": "Lo más visto", "tipo": "7", "contenido": "https://.../mas_visto.json",
 *         "idicon": "4", "icon": "https://.../icon.svg"}
 *      ]}
 *   ]}
 * A group needs nombre, expanded and elementos; an element needs text, tipo and contenido, while
 * idicon (1-23, an icon of the app, see drawables in AppMenuScreen) and icon (an SVG address) are
 * optional. tipo is the type that MainActivity.Intents.openContent takes, as a string (1 an
 * activity class name, 2 content, 3 surveys, 4 a web address, 6 an app, 7/9 most viewed, 8 the
 * tutorial), and contenido is what it opens.
 */
package com.tallevel.noticiasplay.appmenu.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.net.await
import com.tallevel.noticiasplay.appmenu.domain.AppMenuRepository
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import okhttp3.Request
import java.io.File

class AppMenuRepositoryImpl(
    private val appfiles: File,
    private val dataStore: DataStore<Preferences>,
    private val dataBaseManager: DataBaseManager,
) :
    AppMenuRepository {

    companion object {
        const val TAG = "AppMenuRepositoryImpl"

        const val FILE_NAME = "menu.json"

        // key for the version of the menu information file
        val prefVersion = intPreferencesKey("menu_version")
    }

    /**
     * Unknown fields in the menu JSON are skipped rather than failing the decode.
     */
    private val myJson = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Emits Loading first, then a single Success or Error for either the download path or the
     * cached-file path.
     */
    override fun loadMenu(): Flow<Resource<List<Grupo>>> = flow {
        emit(Resource.Loading())

        //obtain the last version number saved into datastore preferences that identifies the file
        val file = File(appfiles, FILE_NAME)
        val lastVersion = dataStore.data.map { it[prefVersion] }.firstOrNull()

        // A missing or non-numeric config value counts as version 1; for example, "abc" gives 1.
        val version = dataBaseManager.getConfig("menu_version")?.toIntOrNull() ?: 1

        // An empty configured URL falls back to the built-in default address.
        val baseUrl = dataBaseManager.getConfig(Config.MENU_URL)
            .ifEmpty { "https://news-app.example/menu/menu_android.json" }

        Log.d(TAG, "Last version = $lastVersion")
        Log.d(TAG, "Version from config = $version")
        // For example, a stored version 3 with config version 4 forces a download even though the
        // file exists, and a null stored version, meaning none was ever saved, always downloads.
        val isLocalCopyCurrent = file.exists() && lastVersion != null && lastVersion == version

        if (!isLocalCopyCurrent) {
            // File does not exist or its stored version differs from the configured one
            //send new http request
            Log.d(TAG, "Reading from url $baseUrl")
            try {
                val request = Request.Builder()
                    .url(baseUrl)
                    .get()
                    .build()
                val call = HttpClient().client.newCall(request)
                val response = call.await()
                if (!response.isSuccessful) {
                    //request to the url was not successful
                    response.close()
                    emit(Resource.Error("request $baseUrl was not successful"))
                } else {
                    // A null body leads to the "Empty menu file" error instead of a parse attempt.
                    val text = response.body?.string()
                    text?.let {
                        //parse json
                        val data = myJson.decodeFromString<MenuDto>(text)
                        Log.d(TAG, "Saving downloaded data to file ${file.path}")
                        //save downloaded text to file menu.json in app files
                        file.writeText(text)
                        Log.d(TAG, "Storing version")
                        // Stored after the file write, so if writing throws, the old version stays
                        // and the next load downloads again.
                        dataStore.edit { settings -> settings[prefVersion] = version }
                        emit(Resource.Success(data.grupos))
                    } ?: emit(Resource.Error("Empty menu file"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reading from url ${e.message}")
                emit(Resource.Error("Exception while downloading or parsing file ${e.message}"))
            }
        } else {
            //file exists .. parse contents to data classes and return
            Log.d(TAG, "Reading from file ${file.path} ...")
            try {
                // On a parse error the cached file is kept as it is, so later loads read it again
                // for as long as the versions still match.
                val data = myJson.decodeFromString<MenuDto>(file.readText())
                emit(Resource.Success(data.grupos))
            } catch (e: Exception) {
                Log.e(TAG, "Error while reading saved file: ${e.message}")
                emit(Resource.Error(e.message.toString()))
            }
        }
    }

    private val newDialogFeaturePreferenceKey =
        booleanPreferencesKey("new_menu_feature_introduction_dialog_shown")

    override fun shouldShowNewFeatureDialog(): Flow<Boolean> {
        return dataStore.data.map {
            // Defaults to true until a value has been saved through setShouldShowNewFeatureDialog.
            it[newDialogFeaturePreferenceKey] ?: true
        }
    }

    override suspend fun setShouldShowNewFeatureDialog(show: Boolean) {
        dataStore.edit { it[newDialogFeaturePreferenceKey] = show }
    }

    private val textKey = booleanPreferencesKey(Config.MODO_TEXTO)

    override fun textMode(): Flow<Boolean> {
        // Text mode reads as off until a value has been saved.
        return dataStore.data.map { it[textKey] ?: false }
    }

    override suspend fun setTextMode(textMode: Boolean) {
        dataStore.edit {
            it[textKey] = textMode
        }
    }

}
