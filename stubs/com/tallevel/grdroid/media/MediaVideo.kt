/*
 * Stand-in for the maker's grdroid library (not published): a video of an article (its stream or
 * page URL, title, still image and, for hosted videos, the YouTube id).
 */
package com.tallevel.grdroid.media

import java.io.Serializable

class MediaVideo(
    var id: String? = null,
    var url: String? = null,
    var titulo: String? = null,
    var imagen: String? = null,
    var youtubeId: String? = null
) : Serializable
