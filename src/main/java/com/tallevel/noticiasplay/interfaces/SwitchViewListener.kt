/*
 * Told when a switch of the host screen is turned on or off.
 */
package com.tallevel.noticiasplay.interfaces

fun interface SwitchViewListener {
    fun onSwitch(isChecked: Boolean)
}
