/*
 * Visual designs a cover item can use, which toDesign selects from integer codes.
 */
package com.tallevel.noticiasplay.portadas.domain.models

enum class Design {
    HEADER,
    OPINION_HEADER,
    LIST,
    CXENSE_ELEMENT,
    MAIN_ELEMENT,
    MAIN_ELEMENT_LARGE,
    MAIN_ELEMENT_LMV,
    MAIN_ELEMENT_LU,
    RAIL_WIDGET_CXENSE,
    PHOTO_NOTE,
    SECONDARY_ELEMENT,
    SECONDARY_ELEMENT_LMV,
    SECONDARY_ELEMENT_LU,
    SECONDARY_ELEMENT_CARTOON,
    OPINION_ELEMENT,
    OPINION_COVER,
    RAIL,
    RAIL_HEADERS,
    RAIL_CXENSE,
    INCLUDE,
    VIDEO_TV_MAIN,
    VIDEO_TV_PROGRAM,
    VIDEO_TV,
    BREAKING_NEWS,
    BREAKING_MOURNFUL,
    /**
     * Returned by toDesign for a null code and for any code it does not list.
     */
    UNKNOWN
}
