/*
 * Holds an item's fields as a plain, non-serializable data class; every argument, including the
 * nullable icons, must be passed.
 */
package com.tallevel.noticiasplay.appmenu.data

data class GroupItem(
    val type: String,
    val content: String,
    val idIcon: String?,
    val urlIcon: String?,
    val text: String,
    val idExp: String,
    val expDef: String,
    val free: Boolean
)
