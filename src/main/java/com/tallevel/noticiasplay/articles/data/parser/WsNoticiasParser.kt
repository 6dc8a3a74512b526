/*
 * Reads the answer of the articles web service, one element of any type:
 *   {"article": article}
 * with article in the format described in ArticuloParser. The result holds the element under
 * "article"; an unknown tipo or a missing "article" gives an empty result.
 */
package com.tallevel.noticiasplay.articles.data.parser

import android.content.Context
import com.tallevel.grdroid.net.JsonParser
import org.json.JSONObject

class WsNoticiasParser(private val context: Context?) : JsonParser {

    override fun parse(json: String): Map<String, Any> {
        val result = HashMap<String, Any>()
        JSONObject(json).optJSONObject("article")?.let { o ->
            ArticuloParser.parseArticle(o)?.let { result["article"] = it }
        }
        return result
    }
}
