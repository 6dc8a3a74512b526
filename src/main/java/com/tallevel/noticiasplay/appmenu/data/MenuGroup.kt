/*
 * Plain, non-serializable pairing of a group name with its GroupItem list.
 */
package com.tallevel.noticiasplay.appmenu.data

data class MenuGroup(
    val name:String,
    val items:List<GroupItem>
)
