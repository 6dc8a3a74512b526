/*
 * Stand-in for the maker's grdroid library (not published): Facebook sign-in. Nobody signs in, so
 * no activity result is its own.
 */
package com.tallevel.grdroid.cierre

import android.content.Intent

object FBHelper {
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
