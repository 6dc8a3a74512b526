/*
 * Groups digits with Utils.LOCALE_MX and falls back to plain toString if formatting throws
 * ArithmeticException.
 */
package com.tallevel.noticiasplay.search.presentation.util

import com.tallevel.noticiasplay.utilities.Utils

fun Int.toCommasFormattedString(): String = try {
    String.format(Utils.LOCALE_MX, "%,d", this)
} catch (e: ArithmeticException) {
    toString()
}
