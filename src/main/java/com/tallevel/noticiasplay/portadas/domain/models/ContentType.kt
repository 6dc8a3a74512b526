/*
 * Kinds of content a cover item can hold, which toContentType produces from integer codes, with
 * UNKNOWN as the fallback.
 */
package com.tallevel.noticiasplay.portadas.domain.models

enum class ContentType {
    ARTICLE,
    VIDEO,
    GALLERY,
    AUDIO,
    AD,
    RAIL,
    WEB_CONTENT,
    OPINION,
    HEADER,
    AIR,
    CXENSE,
    CXENSE_RAIL,
    BREAKING_NEWS,
    RAIL_PERSONALIZE,
    WIDGET_PERSONALIZE,
    UNKNOWN
}
