/*
 * Stand-in for the maker's grdroid library (not published): the listener of its XML downloads and
 * purchase calls. Every method has an empty default, as each caller implements only some.
 */
package com.tallevel.grdroid.interfaces

interface DownloadListener {
    fun onXMLReady(success: Boolean) {}
    fun onImagesReady() {}
    fun onDownloadSuccess(index: Int) {}
    fun onDownloadError(index: Int, error: String?) {}
}
