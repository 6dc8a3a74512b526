/*
 * Builds the right-side menu list from the local database, gives each item a path to a copy of its
 * icon on disk, and drops alert entries when no device id is stored. getMenuItems first emits
 * Loading. It then goes through the stored items one by one, calling downloadSvg for each icon
 * URL, and finally emits Success with the resulting list. Icons are written under filesDir/icons,
 * named by the md5 of their URL, so a later offline run can reuse them.
 */
package com.tallevel.noticiasplay.main.repository

import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.net.await
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.main.domain.MainRepository
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Resource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.io.copyTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Request

class MainRepositoryImpl(
    private val filesDir: File,
    private val dataBaseManager: DataBaseManager
    ): MainRepository {

    /**
     * Runs on the IO dispatcher and returns the saved file's path. It returns null when the
     * response is not successful, when a non-IO exception occurs, or when the network fails and no
     * saved copy exists.
     */
    private suspend fun downloadSvg(url: String): String? {
        return withContext(Dispatchers.IO) {
            var resultPath: String? = null
            try {
                Log.d(TAG, "Descargando icono: $url")
                val request = Request.Builder().url(url).build()
                val call = HttpClient().client.newCall(request)
                val response = call.await()
                response.use { if (response.isSuccessful) {
                    val dirPath = File(filesDir, "icons")
                    if (!dirPath.exists()) {
                        dirPath.mkdir()
                    }
                    // Because the name depends only on the URL, the same icon always lands in the
                    // same file, and the IOException branch can find it without a download.
                    val fileResult = File(dirPath, Utilities.md5(url))
                    val tmpFile = File(dirPath, Utilities.md5(url) + ".tmp")
                    FileOutputStream(tmpFile).use { out ->
                        response.body?.byteStream()?.use { ini -> ini.copyTo(out) }
                    }
                    if (fileResult.exists()) {
                        fileResult.delete()
                    }
                    tmpFile.renameTo(fileResult)
                    resultPath = fileResult.path
                } }
                resultPath
            } catch (e: IOException) {
                // Sin red: se intenta reutilizar el icono ya guardado en disco
                Log.d(TAG, e.message)
                Log.d(TAG, "Intentando usar archivo almacenado")
                val dirPath = File(filesDir, "icons")
                if (!dirPath.exists()) {
                    dirPath.mkdir()
                }
                val fileResult = File(dirPath, Utilities.md5(url))
                if (fileResult.exists()) {
                    fileResult.path
                } else null
            } catch (e: Exception) {
                Log.d(TAG, "Fallo al descargar icono a disco. $e")
                null
            }
        }
    }

    override fun getMenuItems(): Flow<Resource<List<ItemMenuDerecho>>> = flow {

        emit(Resource.Loading())

        val menuItems: MutableList<ItemMenuDerecho> = dataBaseManager.menuDerecho.toMutableList()

        // An empty stored device id marks that alert entries must be hidden.
        val removeAlerta = dataBaseManager.getConfig(Config.PN_ID_DISP).isEmpty()

        // An explicit iterator lets itr.remove delete items during the loop without a
        // ConcurrentModificationException.
        val itr = menuItems.iterator()

        while (itr.hasNext()) {
            val item = itr.next()
            item.urlIcono?.let { icon ->
                item.localFile = downloadSvg(icon)
            }
            /* Si NO existe el deviceToken eliminamos la opcion de alertas */
            if (removeAlerta) {
                // Locale.ROOT keeps lowercasing independent of the device locale; for example "Mis
                // Alertas" becomes "mis alertas" and is removed, while an item with a null title
                // is kept.
                if (item.titulo?.lowercase(Locale.ROOT)?.contains(TEXT_ALERTAS) == true) {
                    itr.remove()
                }
            }
        }

        // Emits the filtered list, and items whose icon failed still appear with a null localFile.
        emit(Resource.Success(menuItems))
    }

    companion object {
        const val TAG = "MainRepositoryImpl"
        private const val TEXT_ALERTAS = "alertas"
    }
}
