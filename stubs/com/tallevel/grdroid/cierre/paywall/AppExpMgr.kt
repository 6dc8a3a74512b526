/*
 * Stand-in for the maker's grdroid library (not published): the paywall's experiences (metering
 * rules by content type, section contexts, ad contexts). No experience is configured.
 */
package com.tallevel.grdroid.cierre.paywall

class AppExpMgr private constructor() {

    class Experience(val period: Int, val quantity: Int)

    class ContextSection(val name: String?)

    /** The ad contexts as a JSON array. */
    val adContexts: String = "[]"

    fun getExperience(type: Int, tipo: String): Experience? = null

    fun getContextSection(id: String): ContextSection? = null

    companion object {
        private val instance = AppExpMgr()

        @JvmStatic
        fun get(): AppExpMgr? = instance
    }
}
