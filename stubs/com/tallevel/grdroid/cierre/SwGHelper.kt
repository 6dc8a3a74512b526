/*
 * Stand-in for the maker's grdroid library (not published): Subscribe with Google. Nobody is
 * signed in and no store purchase exists, so there is nothing to save.
 */
package com.tallevel.grdroid.cierre

import android.content.Context
import com.tallevel.grdroid.log.Log

object SwGHelper {
    @JvmStatic
    fun savePurchaseAsyncPlayBilling(ctx: Context, purchaseToken: String?, sku: String?) {
        Log.i("SwGHelper", "savePurchaseAsyncPlayBilling() no purchase to save")
    }
}
