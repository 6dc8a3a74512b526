/*
 * Rounds a float up to the next whole number, so 2.1 becomes 3.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.util

import kotlin.math.ceil

internal fun Float.roundUp(): Int {
    return ceil(this).toInt()
}
