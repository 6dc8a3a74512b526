/*
 * Stand-in for the maker's grdroid library (not published): its general helpers (strings, query
 * strings, HTML, dates, toasts, images with Coil, hashes).
 */
package com.tallevel.grdroid.utilerias

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import coil.load
import coil.transform.CircleCropTransformation
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.objects.Seccion
import java.security.MessageDigest
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class Utilities private constructor() {

    /** "tablet" when the smallest screen width is at least 600 dp, else "smartphone". */
    val tipoDispositivo: String
        get() = if (Resources.getSystem().configuration.smallestScreenWidthDp >= 600) "tablet" else "smartphone"

    /** The section's canonical URL, or its feed URL when it has none. */
    fun getUrlPortadaSection(seccion: Seccion?): String? {
        if (seccion == null) return null
        return if (isNullorEmpty(seccion.urlCanonica)) seccion.feedUrl else seccion.urlCanonica
    }

    /** The advertising device id; this build reads none. */
    fun getOAID(): String? = null

    companion object {
        private const val TAG = "Utilities"
        private val shared by lazy { Utilities() }

        @JvmStatic
        fun getInstance(): Utilities = shared

        @JvmStatic
        fun isNullorEmpty(str: String?): Boolean = str == null || str.trim().isEmpty()

        @JvmStatic
        fun isNullorEmptyList(lst: List<*>?): Boolean = lst == null || lst.isEmpty()

        /** The integer in str, or def when str is null or not an integer. */
        @JvmStatic
        fun coarseInt(str: String?, def: Int): Int = str?.trim()?.toIntOrNull() ?: def

        /** True for a whole number, so that callers may go on with toInt()/toLong(). */
        @JvmStatic
        fun isNumeric(str: String?): Boolean = str?.trim()?.toLongOrNull() != null

        @JvmStatic
        fun isActivityAlive(activity: Activity?): Boolean =
            activity != null && !activity.isFinishing && !activity.isDestroyed

        /** The decoded value of key in url's query, or null. */
        @JvmStatic
        fun getQueryString(url: String?, key: String): String? {
            if (url == null) return null
            return try {
                Uri.parse(url).getQueryParameter(key)
            } catch (e: Exception) {
                Log.w(TAG, "getQueryString() ${e.message}")
                null
            }
        }

        /** Everything after "key=" in url, kept whole (it may hold a URL with its own parameters). */
        @JvmStatic
        fun getParamsFromQueryString(url: String, key: String): String? {
            val start = url.indexOf("$key=")
            return if (start < 0) null else url.substring(start + key.length + 1)
        }

        /** Adds the install id (grid) to url's query, unless it is there already. */
        @JvmStatic
        fun addUrlParams(ctx: Context, url: String): String {
            if (url.contains("grid=")) return url
            val grid = GRID.getStoredGRID(ctx) ?: return url
            return url + (if (url.contains("?")) "&" else "?") + "grid=" + Uri.encode(grid)
        }

        /** The reader's account reference; an anonymous reader has none. */
        @JvmStatic
        fun getReffpUser(ctx: Context?): String = ""

        @JvmStatic
        fun showCustomToast(msg: String, duration: Int, position: Int, ctx: Context?) {
            val toast = Toast.makeText(ctx, msg, if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            if (position == Gravity.CENTER || position == Gravity.TOP || position == Gravity.BOTTOM) toast.setGravity(position, 0, 0)
            toast.show()
        }

        @JvmStatic
        fun fromHtml(html: String?): Spanned =
            HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

        @JvmStatic
        fun fromHtml(html: String?, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?): Spanned =
            HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)

        /** Rewrites date from the inFormat pattern to the outFormat one; utc reads it as UTC. */
        @JvmStatic
        @JvmOverloads
        fun dateFormatter(inFormat: String, outFormat: String, date: String?, utc: Boolean = false): String {
            if (date == null) return ""
            return try {
                val parser = SimpleDateFormat(inFormat, Locale.getDefault())
                if (utc) parser.timeZone = TimeZone.getTimeZone("UTC")
                val parsed = parser.parse(date) ?: return date
                SimpleDateFormat(outFormat, Locale.getDefault()).format(parsed)
            } catch (e: Exception) {
                Log.w(TAG, "dateFormatter() $date: ${e.message}")
                date
            }
        }

        /** The image URL as the publisher's image service serves it; it is kept as given. */
        @JvmStatic
        fun getTransformedURL(ctx: Context, url: String?, transformer: String?, width: Int, height: Int): String =
            url ?: ""

        /** Loads url into iv with Coil at w x h; fit keeps it inside, circle crops it round. */
        @JvmStatic
        @JvmOverloads
        fun loadImage(iv: ImageView, url: String?, transformer: String?, w: Int, h: Int, fit: Boolean, circle: Boolean = false) {
            iv.scaleType = if (fit) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            iv.load(getTransformedURL(iv.context, url, transformer, w, h)) {
                if (w > 0 && h > 0) size(w, h)
                if (circle) transformations(CircleCropTransformation())
            }
        }

        @JvmStatic
        fun md5(str: String): String =
            MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

        /** A page name without accents, with anything but letters, digits and "_" turned to "_". */
        @JvmStatic
        fun modifyPageName(name: String): String =
            Normalizer.normalize(name, Normalizer.Form.NFD)
                .replace(Regex("\\p{M}"), "")
                .replace(Regex("[^A-Za-z0-9_]"), "_")
    }
}
