/*
 * Groups helpers for sharing code: opening HTTP connections with optional headers and a form-style
 * POST body, checking installed packages, reading screen height and density, and copying files or
 * streams. The getConnection overloads all lead to the six-argument version. When parameters
 * exist, that version builds and sends the request body before it returns, so callers only read
 * the response and then pass the connection to disconnect. buildContentValues produces the
 * ContentValues that getConnection turns into a body through buildParams. The only state is the
 * cached density, which every caller shares for the life of the process.
 */
package com.tallevel.grshare

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.util.Xml
import android.view.Display
import android.view.WindowManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import org.xml.sax.ContentHandler

object Util {

  /**
   * Log tag used by the warnings and errors below, except isNumeric, which logs under its own tag.
   */
  val TAG = "Share-Util"

  val CONTENT_TYPE = "Content-type"

  val USER_AGENT = "User-Agent"

  val ENCODING_BASE64 = "base64"

  val ACCEPT_HEADER = "Accept"

  /**
   * Milliseconds, applied to both the connect and read timeouts by the shorter getConnection
   * overloads.
   */
  private const val TIMEOUT_CONECTIONS = 6000

  private const val REQUEST_METHOD_GET = "GET"

  private const val REQUEST_METHOD_POST = "POST"

  /**
   * Indica si la app que tiene como packagename el valor del argumento packagename está instalada en el dispositivo
   *
   * @param context
   * @param packagename
   * @return True o False
   */
  fun isPackageInstalled(context: Context, packagename: String?): Boolean {
    // Works by looking up package info. NameNotFoundException means the app is not installed and
    // returns false silently, while any other RuntimeException is logged and also gives false.
    try {
      context.packageManager.getPackageInfo(packagename.orEmpty(), PackageManager.GET_ACTIVITIES)
      return true
    } catch (ignored: PackageManager.NameNotFoundException) {
    } catch (e: RuntimeException) {
      Log.e(TAG,"RE "+e.message)
    }

    return false
  }

  /**
   * @param url      url a descargar
   * @param encoding Encoding del XML
   * @param handler  Content handler del SAXParser
   * @param tempPath Path donde se encuentra el archivo temporal
   * @param listener Listener para determinar el resultado de la descarga
   */
  fun downloadXML(
    url: String,
    encoding: Xml.Encoding?,
    handler: ContentHandler?,
    tempPath: String,
    listener: DownloadXML.DownloadListener
  ) {
    // Starts DownloadXML and returns at once, so the outcome arrives only through listener.
    DownloadXML(url, encoding, handler, tempPath, listener).start()
  }

  /**
   * @param url Url de la conexion a abrir
   * @return Conexion http a la url proporcionada
   * @throws IOException Error al intentar abrir la conexion.
   */
  @Throws(IOException::class)
  fun getConnection(url: String): HttpURLConnection {
    // Plain GET with no parameters, user agent, content type or Accept header, using the default
    // timeout.
    return getConnection(url, null, null, null)
  }

  /**
   * Abre una conexion usando el timeout por defecto [TIMEOUT_CONECTIONS].
   */
  @Throws(IOException::class)
  fun getConnection(url: String, params: ContentValues?, userAgent: String?, contentType: String?): HttpURLConnection {
    return getConnection(url, params, userAgent, contentType, TIMEOUT_CONECTIONS)
  }

  /**
   * @param url          Url de la conexion a abrir
   * @param params       Parametros a incluir en la conexion
   * @param userAgent    User Agent con el que se creara la conexion
   * @param contentType  Content-Type de la conexion.
   * @param time_out     Timeout de la conexion.
   * @param accept       Accept Header de la conexion. Si es null o vacio no se setea el header
   * @return Conexion Http a la url proporcionada.
   * @throws IOException Error al intentar abrir la conexion
   */
  @Throws(IOException::class)
  fun getConnection(url: String, params: ContentValues?, userAgent: String?,
    contentType: String?, time_out: Int, accept: String? = null):
    HttpURLConnection {
    val urlConnection = URL(url).openConnection() as HttpURLConnection
    urlConnection.connectTimeout = time_out
    urlConnection.readTimeout = time_out
    // Only null skips this header, so an empty or blank user agent is still sent, unlike
    // contentType and accept.
    if (userAgent != null) {
      urlConnection.setRequestProperty(USER_AGENT, userAgent)
    }
    if (!isNullorEmpty(contentType)) {
      urlConnection.setRequestProperty(CONTENT_TYPE, contentType)
    }
    if (!accept.isNullOrBlank()) {
      urlConnection.setRequestProperty(ACCEPT_HEADER, accept)
    }
    urlConnection.doInput = true

    // Parameters decide the method: any entry makes a POST with a body, while none or null makes a
    // GET.
    val has_params = params != null && params.size() > 0
    urlConnection.requestMethod = if (has_params) REQUEST_METHOD_POST else REQUEST_METHOD_GET

    if (has_params) {
      // The body is the name=value text from buildParams, turned into bytes with Kotlin's default
      // UTF-8 charset.
      val query = buildParams(params!!)
      val postData = query.toByteArray()

      urlConnection.doOutput = true
      // For example, parameters q=1 and page=2 give a body such as q=1&page=2, which is 10 bytes,
      // so Content-Length becomes 10.
      urlConnection.setRequestProperty("Content-Length", postData.size.toString())

      // Fixed-length mode streams the body without buffering it, so exactly postData.size bytes
      // must be written, which the next lines do.
      urlConnection.setFixedLengthStreamingMode(postData.size)
      try {
        val writeStream = urlConnection.outputStream
        writeStream.use {
          writeStream.write(postData, 0, postData.size)
          writeStream.flush()
        }
        // The body is written and the stream closed here, so the request is already sent before the
        // caller touches the response.
      } catch (e: Exception) {
        urlConnection.disconnect()
        throw e
      }
    }

    return urlConnection
  }

  fun disconnect(connection: URLConnection) {
    // Only HTTP connections are disconnected; any other URLConnection is left as it is.
    if (connection is HttpURLConnection) connection.disconnect()
  }

  private fun buildParams(params: ContentValues): String {
    val sb = StringBuilder()
    var first = true
    // Entries are joined with & in ContentValues iteration order. A null value is written as an
    // empty string, so a name a with a null value gives a=.
    for ((name, rawValue) in params.valueSet()) {
      val value = rawValue?.toString() ?: ""
      if (first) first = false
      else sb.append("&")
      sb.append(name)
      // A blank name drops the equals sign, leaving just the value in that slot, as it is; a named
      // value is URL-encoded.
      if (!isNullorEmpty(name)) {
        sb.append("=")
        sb.append(URLEncoder.encode(value, "UTF-8"))
      } else sb.append(value)
    }

    return sb.toString()
  }

  /**
   * Cached screen density, where 0.0 means it has not been read yet.
   */
  private var density: Double = 0.toDouble()

  fun isNumeric(number: String?): Boolean {
    if (number != null) {
      try {
        // Parsed as a double, so inputs such as 3.5 or -2 count as numeric, while abc logs a
        // warning and returns false.
        number.toDouble()
        return true
      } catch (nfex: NumberFormatException) {
        Log.w("Utils", "NFException value: $number")
      }
    }
    return false
  }

  fun isNullorEmpty(str: String?): Boolean {
    // Whitespace-only strings count as empty because the value is trimmed first.
    return str == null || str.trim().isEmpty()
  }

  fun isNullorEmptyList(lst: List<*>?): Boolean {
    return lst == null || lst.isEmpty()
  }

  fun getHeight(ctx: Context): Int {
    // Android R and later read the current window bounds; older versions fall back to the
    // deprecated default display size.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val windowMetrics = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
      return windowMetrics.bounds.height()
    } else {
      val point = Point()
      @Suppress("DEPRECATION")
      val display = Util.getDisplay(ctx)
      @Suppress("DEPRECATION")
      display.getSize(point)
      return point.y
    }
  }

  private fun getDisplay(ctx: Context): Display {
    val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    @Suppress("DEPRECATION")
    return wm.defaultDisplay
  }

  fun getDensity(ctx: Context): Double {
    // Read from resources once and reused afterward, so later calls ignore which context is
    // passed.
    if (density == 0.0)
      density = ctx.resources.displayMetrics.density.toDouble()

    return density
  }

  fun findTag(tagGroup: Array<String>, tag: String): Int {
    // Case-insensitive search that returns the first matching index, so with duplicates the
    // earliest wins; it returns -1 when the tag is absent.
    for (i in tagGroup.indices) {
      if (tag.equals(tagGroup[i], ignoreCase = true)) {
        return i
      }
    }
    return -1
  }

  /**
   * Crea un ContentValues con los argumentos que se proporcionen. Los argumentos leen de la forma nombre/valor
   * [1,2]
   * @param nameValuePair
   * @return
   */
  fun buildContentValues(vararg nameValuePair: String): ContentValues {
    val cv = ContentValues()
    var i = 0
    // Consumes the arguments in pairs. An odd trailing argument has no value and is skipped, so
    // ("a","1","b") yields only a=1, and a repeated name keeps its last value.
    while (i < nameValuePair.size - 1) {
      cv.put(nameValuePair[i], nameValuePair[i+1])
      i += 2
    }

    return cv
  }

  @Suppress("LocalVariableName", "unused")
  fun copyFile(from: String?, to: String): Boolean {
    return try {
      // Splits the target at its last slash into folder and file name. A path without a slash
      // makes substring throw, which the catch turns into false.
      val out_folder_no_path = to.substring(0, to.lastIndexOf("/"))
      val destination_folder = File(out_folder_no_path)
      destination_folder.mkdirs()

      val out_file_no_folder = to.substring(to.lastIndexOf("/") + 1)
      val destinationFile = File(destination_folder, out_file_no_folder)
      // A missing source copies nothing but still reaches true below; only an exception gives
      // false.
      if (File(from).exists()) {
        FileInputStream(from).use { inputStream ->
          FileOutputStream(destinationFile).use { outputStream ->
            // Copies in 1444-byte chunks until read reports the end of the stream with -1.
            val size = 1444
            val buffer = ByteArray(size)
            var read: Int
            while (true) {
              read = inputStream.read(buffer)
              if (read == -1) break
              outputStream.write(buffer, 0, read)
            }
          }
        }
      }
      true
    } catch (e: Exception) {
      false
    }

  }

  /**
   * Returns content's input stream as byte array.
   *
   * @param inputStream Stream to get bytes from
   * @return Stream content in bytes.
   */
  fun getStreamAsBytes(inputStream: InputStream?): ByteArray {
    val buffer = ByteArray(1024)
    val result = ByteArrayOutputStream()
    var n = 0
    var data = ByteArray(0)
    if (inputStream != null) {
      try {
        // The first pass writes zero bytes because n starts at 0. After that, each pass writes
        // what the previous read returned, and the loop stops when read gives -1 or 0.
        do {
          result.write(buffer, 0, n)
          n = inputStream.read(buffer)
        } while (n > 0)
        // Any exception leaves data as the empty array set above, so partial content is never
        // returned.
        data = result.toByteArray()
      } catch (e1: Exception) {
        Log.w(TAG, "Ex getting stream as bytes " + e1.message)
      } finally {
        // Closes both the buffer and the caller's stream, so the input stream cannot be reused
        // after this call.
        try {
          result.close()
          inputStream.close()
        } catch (e2: IOException) {
          Log.w(TAG, "IOE closing buffer " + e2.message)
        }

      }
    }
    return data
  }
}
