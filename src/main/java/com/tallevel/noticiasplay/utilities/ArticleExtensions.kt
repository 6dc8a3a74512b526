/*
 * Decides whether the current user may open an article. Articles with libre == 1 are open to
 * everyone. Otherwise the stored credentials' userType decides: 1 always opens, and 3 opens only
 * when an experience exists for the article's tipo with positive period and quantity and the trial
 * manager returns status 1. Every other type stays closed.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.paywall.AppExpMgr
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.articles.data.ArticuloBase

fun ArticuloBase.isOpen(context: Context): Boolean {
    val validateData = Cierre.getCredentials(context)

    if (this.libre == 1) return true

    Log.d("ArticleExtensions", "userType: ${validateData.userType}")
    return when (validateData.userType) {

        1 -> true

        3 -> {
            val exp = AppExpMgr.get()?.getExperience(1, this.tipo.toString())
            if (exp != null && exp.period > 0 && exp.quantity > 0) {
                // If TrialManager.get() is null, trialStatus is null, so the comparison below
                // yields false and the article stays closed.
                val trialStatus = TrialManager.get()
                    ?.requestLstTrialContentSync(
                        context,
                        this.id.toString(),
                        exp,
                        1
                    )

                Log.d("ArticleExtensions", "isOpen(): trialStatus $trialStatus")
                trialStatus == 1
            } else {
                false
            }
        }

        else -> false
    }
}
