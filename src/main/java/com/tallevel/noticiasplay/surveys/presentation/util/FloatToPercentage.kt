/*
 * Formats a fraction as a two-decimal percent string: 0.1234f gives "12.34%".
 */
package com.tallevel.noticiasplay.surveys.presentation.util

fun Float.toPercentage(): String {
    return "%.2f%%".format(this * 100)
}
