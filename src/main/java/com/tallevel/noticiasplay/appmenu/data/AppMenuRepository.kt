/*
 * Declares a class with no members, constructor parameters or behaviour.
 */
package com.tallevel.noticiasplay.appmenu.data

class AppMenuRepository
