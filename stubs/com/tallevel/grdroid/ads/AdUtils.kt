/*
 * Stand-in for the maker's grdroid library (not published): builds the ad segmentation request,
 * its URL and the JSON body, by filling the bracketed placeholders with the app's and device's
 * values.
 */
package com.tallevel.grdroid.ads

import android.content.Context
import android.net.Uri
import android.os.Build
import com.tallevel.grdroid.GRDroid
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.utilerias.Utilities
import org.json.JSONObject

object AdUtils {

    /** Puts articleId in the "[id]" placeholder of url, or adds it as the "id" parameter. */
    @JvmStatic
    fun processAdUrl(ctx: Context, url: String?, articleId: String): String {
        val base = url ?: return ""
        if (base.contains("[id]")) return base.replace("[id]", Uri.encode(articleId))
        return base + (if (base.contains("?")) "&" else "?") + "id=" + Uri.encode(articleId)
    }

    /** Fills the template's placeholders; adContexts goes in as JSON, the rest as JSON text. */
    @JvmStatic
    fun processAdJson(ctx: Context, template: String, seccion: String?, fingerprint: String?, adContexts: String?): String {
        fun text(v: String?) = JSONObject.quote(v ?: "").let { it.substring(1, it.length - 1) }
        return template
            .replace("[plaza]", text(GRDroid.idPlaza))
            .replace("[versionapp]", text(GRDroid.version))
            .replace("[grid]", text(GRID.getStoredGRID(ctx)))
            .replace("[fpcuenta]", text(Utilities.getReffpUser(ctx)))
            .replace("[adContext]", if (adContexts.isNullOrBlank()) "[]" else adContexts)
            .replace("[modelo]", text(Build.MODEL))
            .replace("[osversion]", text(Build.VERSION.RELEASE))
            .replace("[seccion]", text(seccion))
            .replace("[fingerprint]", text(fingerprint))
    }
}
