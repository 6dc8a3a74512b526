/*
 * Stand-in for the maker's share library (not published): downloads an XML document on its own
 * thread, saves it to tempPath, parses it with the given SAX handler and tells the listener.
 */
package com.tallevel.grshare

import android.util.Log
import android.util.Xml
import org.xml.sax.ContentHandler
import java.io.File
import java.io.FileInputStream

class DownloadXML(
    private val url: String,
    private val encoding: Xml.Encoding?,
    private val handler: ContentHandler?,
    private val tempPath: String,
    private val listener: DownloadListener
) : Thread() {

    fun interface DownloadListener {
        fun onXMLReady(success: Boolean)
    }

    override fun run() {
        var success = false
        try {
            val connection = Util.getConnection(url)
            try {
                val file = File(tempPath)
                file.parentFile?.mkdirs()
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                if (handler != null) {
                    FileInputStream(file).use { Xml.parse(it, encoding ?: Xml.Encoding.UTF_8, handler) }
                }
                success = true
            } finally {
                Util.disconnect(connection)
            }
        } catch (e: Exception) {
            Log.e(Util.TAG, "DownloadXML $url: ${e.message}")
        }
        listener.onXMLReady(success)
    }
}
