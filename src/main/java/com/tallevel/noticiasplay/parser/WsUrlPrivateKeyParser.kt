/*
 * Reads the answer of the service that signs a print-edition PDF address:
 *   {"urlWithPrivateKey": "https://..."}
 * The result holds the signed address under "urlWithPrivateKey"; an empty value gives an empty
 * result.
 */
package com.tallevel.noticiasplay.parser

import android.content.Context
import com.tallevel.grdroid.net.JsonParser
import org.json.JSONObject

class WsUrlPrivateKeyParser(private val context: Context?) : JsonParser {

    override fun parse(json: String): Map<String, Any> {
        val result = HashMap<String, Any>()
        val url = JSONObject(json).optString(KEY)
        if (url.isNotEmpty()) result[KEY] = url
        return result
    }

    companion object {
        const val KEY = "urlWithPrivateKey"
    }
}
