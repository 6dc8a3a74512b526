/*
 * Shortens a count to one decimal place with a K or M suffix, using a dot from Locale.ROOT: 1500
 * gives "1.5K" and 2500000 gives "2.5M".
 */
package com.tallevel.noticiasplay.search.presentation.util

import java.util.Locale

fun Int.toAbbreviatedString(): String = when {
    this >= 1_000_000 -> String.format(Locale.ROOT, "%.1fM", this / 1_000_000.0)
    this >= 1_000 -> String.format(Locale.ROOT, "%.1fK", this / 1_000.0)
    else -> toString()
}
