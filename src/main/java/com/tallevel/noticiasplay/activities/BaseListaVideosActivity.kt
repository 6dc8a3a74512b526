/*
 * Base of the activities opened from the menu as module content (RadioActivity): it keeps the
 * module's experience id and whether that module is open by default, from the extras
 * "expContentId" and "expOpenByDef" that the menu puts, for the subclass's CloseBehavior.
 */
package com.tallevel.noticiasplay.activities

import android.os.Bundle
import com.tallevel.grdroid.cierre.paywall.CierreActivity

open class BaseListaVideosActivity : CierreActivity() {

    protected var mExpContentId: String? = null
    protected var mExpOpenByDef: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mExpContentId = intent?.getStringExtra("expContentId")
        mExpOpenByDef = intent?.getBooleanExtra("expOpenByDef", false) ?: false
    }
}
