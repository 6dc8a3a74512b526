/*
 * Converts a cover item's integer codes into the Measurement, Design and ContentType enums. Each
 * function covers every input: any code it does not list falls to a default value, so callers
 * never get an exception or null.
 */
package com.tallevel.noticiasplay.portadas.domain.models

/**
 * Only codes 1 to 8 give a size; 0 or 9, for example, gives NO_SHOW. Unlike the other two
 * functions, this receiver cannot be null.
 */
fun Int.toMeasurement(): Measurement {
    return when (this) {
        1 -> Measurement.ONE_BY_ONE
        2 -> Measurement.ONE_ROW_TWO_COLUMNS
        3 -> Measurement.TWO_ROWS_ONE_COLUMN
        4 -> Measurement.ONE_ROW_THREE_COLUMNS
        5 -> Measurement.BANNER
        6 -> Measurement.TWO_BY_TWO
        7 -> Measurement.TWO_ROWS_THREE_COLUMNS
        8 -> Measurement.THREE_ROWS_TWO_COLUMNS
        else -> Measurement.NO_SHOW
    }
}

/**
 * Because the receiver is nullable, a missing code maps directly to UNKNOWN. The listed codes have
 * gaps, so 102, for example, also gives UNKNOWN.
 */
fun Int?.toDesign(): Design {
    return when(this){
        10 -> Design.HEADER
        12 -> Design.OPINION_HEADER
        30 -> Design.LIST
        40 -> Design.CXENSE_ELEMENT
        100 -> Design.MAIN_ELEMENT
        101 -> Design.MAIN_ELEMENT_LARGE
        103 -> Design.MAIN_ELEMENT_LMV
        104 -> Design.MAIN_ELEMENT_LU
        106 -> Design.RAIL_WIDGET_CXENSE
        110 -> Design.PHOTO_NOTE
        120 -> Design.SECONDARY_ELEMENT
        122 -> Design.SECONDARY_ELEMENT_CARTOON
        123 -> Design.SECONDARY_ELEMENT_LMV
        124 -> Design.SECONDARY_ELEMENT_LU
        130 -> Design.OPINION_ELEMENT
        134 -> Design.OPINION_COVER
        140 -> Design.RAIL
        142 -> Design.RAIL_HEADERS
        143 -> Design.RAIL_CXENSE
        150 -> Design.INCLUDE
        160 -> Design.VIDEO_TV_MAIN
        170 -> Design.VIDEO_TV_PROGRAM
        180 -> Design.VIDEO_TV
        190 -> Design.BREAKING_NEWS
        191 -> Design.BREAKING_MOURNFUL
        else -> Design.UNKNOWN
    }
}

/**
 * Codes 1 to 9 are consecutive and the higher ones have gaps; null or 10 gives UNKNOWN. Some
 * numbers, such as 190, also appear in toDesign, but the two lookups are independent.
 */
fun Int?.toContentType(): ContentType{
    return when(this){
        1 -> ContentType.ARTICLE
        2 -> ContentType.VIDEO
        3 -> ContentType.GALLERY
        4 -> ContentType.AUDIO
        5 -> ContentType.AD
        6 -> ContentType.RAIL
        7 -> ContentType.WEB_CONTENT
        8 -> ContentType.OPINION
        9 -> ContentType.HEADER
        100 -> ContentType.AIR
        101 -> ContentType.CXENSE
        106 -> ContentType.CXENSE_RAIL
        190 -> ContentType.BREAKING_NEWS
        206 -> ContentType.RAIL_PERSONALIZE
        207 -> ContentType.WIDGET_PERSONALIZE
        else -> ContentType.UNKNOWN
    }
}
