/*
 * Reads the data update setting for the background downloads.
 */
package com.tallevel.noticiasplay.preferences

import android.content.Context
import com.tallevel.noticiasplay.utilities.Prefs

object GPreferences {

    /**
     * 1 when news may be downloaded on Wi-Fi only, 0 when any connection may be used.
     */
    @JvmStatic
    fun getUpdateData(ctx: Context?): Int =
        if (ctx != null && Prefs.getSettingUpdateMode(ctx) == Prefs.UPDATE_MODE_WIFI) 1 else 0
}
