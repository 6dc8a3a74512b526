/*
 * Dates of the search filters: a date picker's UTC milliseconds shown as dd/MM/yyyy, and that text
 * turned into the yyyy-MM-dd form the search service takes.
 */
package com.tallevel.noticiasplay.core.presentation.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val DISPLAY_FORMAT = "dd/MM/yyyy"
private const val JSON_FORMAT = "yyyy-MM-dd"

fun Long.toDisplayableDate(): String =
    SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date(this))

fun String.toJsonParamDateFormat(): String {
    val date = SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).parse(this) ?: return this
    return SimpleDateFormat(JSON_FORMAT, Locale.getDefault()).format(date)
}
