/*
 * Stand-in for the maker's grdroid library (not published): what JsonDownloader hands a response
 * body to. The parser reads the JSON text and returns the entries for the download listener (for
 * example "article"); it throws when the text is not what it expects.
 */
package com.tallevel.grdroid.net

fun interface JsonParser {
    fun parse(json: String): Map<String, Any>
}
