/*
 * Stand-in for the maker's grdroid library (not published): the app's storage folder (external
 * files dir, or the internal files dir when there is none) and its temporary files.
 */
package com.tallevel.grdroid.storage

import android.content.Context
import java.io.File

object AppStorage {

    /** The storage folder's path, ending in "/". */
    fun getExternalStoragePath(ctx: Context?): String {
        val dir = ctx?.getExternalFilesDir(null) ?: ctx?.filesDir ?: return ""
        return dir.absolutePath + "/"
    }

    /** Empties the cache folders; with all, also the files under the storage folder. */
    fun deleteTempFiles(ctx: Context, all: Boolean) {
        ctx.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        ctx.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        if (all) File(getExternalStoragePath(ctx)).listFiles()?.forEach { it.deleteRecursively() }
    }
}
