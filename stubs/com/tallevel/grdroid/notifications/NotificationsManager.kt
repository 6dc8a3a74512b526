/*
 * Stand-in for the maker's grdroid library (not published): the notifications helper; the app
 * uses only its toast.
 */
package com.tallevel.grdroid.notifications

import android.content.Context
import android.widget.Toast

object NotificationsManager {
    @JvmStatic
    fun sendToast(ctx: Context, msg: String, duration: Int) {
        Toast.makeText(ctx, msg, duration).show()
    }
}
