/*
 * Stand-in for the maker's grdroid library (not published): the install id (GRID). It is made once
 * as a random UUID and kept in GRPreferences.
 */
package com.tallevel.grdroid.grid

import android.content.Context
import com.tallevel.grdroid.preferences.GRPreferences
import java.util.UUID

object GRID {
    private const val KEY = "grid"

    fun getStoredGRID(ctx: Context): String? {
        return GRPreferences.getStringProperty(ctx, KEY)
            ?: UUID.randomUUID().toString().also { GRPreferences.setStringProperty(ctx, KEY, it) }
    }
}
