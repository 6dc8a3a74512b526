/*
 * The activity behind a context, unwrapping ContextWrappers; null when there is none.
 */
package com.tallevel.noticiasplay.core.presentation.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.findActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}
