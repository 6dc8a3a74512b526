/*
 * A screen that can reload its content when the activity asks it to (for example after the
 * text mode changes).
 */
package com.tallevel.noticiasplay.interfaces

interface Reloadable {
    fun onReload(reloadInfo: Int)
}
