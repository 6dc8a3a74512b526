/*
 * Stand-in for the maker's grdroid library (not published): screen size, density and orientation
 * read from the context's resources.
 */
package com.tallevel.grdroid.utilerias

import android.content.Context
import android.content.res.Configuration

object Screen {
    @JvmStatic
    fun getWidth(ctx: Context?): Int = ctx?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getHeight(ctx: Context?): Int = ctx?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun getDensidad(ctx: Context?): Float = ctx?.resources?.displayMetrics?.density ?: 1f

    @JvmStatic
    fun isLandscape(ctx: Context?): Boolean =
        ctx?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isPortrait(ctx: Context?): Boolean = !isLandscape(ctx)

    @JvmStatic
    fun isTablet(ctx: Context?): Boolean = (ctx?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
}
