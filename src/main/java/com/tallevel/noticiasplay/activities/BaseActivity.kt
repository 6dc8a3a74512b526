/*
 * Base of the app's main screen: an activity that the paywall client (CierreActivity) watches, so
 * MainActivity can give its CloseBehavior and hear credential changes.
 */
package com.tallevel.noticiasplay.activities

import com.tallevel.grdroid.cierre.paywall.CierreActivity

open class BaseActivity : CierreActivity()
