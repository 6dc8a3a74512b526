/*
 * The sections menu's shared state. MainActivity builds it once (init) and hands it each module's
 * categories (swapData); MenuFragment draws them and opens a section through openSection, which
 * goes to MainActivity like any other "open section" request. The selected section (the cover on
 * screen) is kept here so the menu can mark it; the covers pager sets it and clears it.
 * disable switches the menu off for the whole activity.
 */
package com.tallevel.noticiasplay.menu.domain

import android.app.Activity
import android.content.Context
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.SeccionLite

class LeftMenu private constructor(var module: Int) {

    /** The module's categories, as MainActivity last passed them. */
    var categories: List<CategoriaSeccion> = emptyList()
        private set

    fun selectSection(idSeccion: Int) {
        selectedSectionId = idSeccion
    }

    companion object {
        const val NO_SECTION = -1

        private var instance: LeftMenu? = null
        private var onLongClickListener: ((SeccionLite) -> Unit)? = null

        var disable: Boolean = false

        /** Id of the section whose cover is on screen, or NO_SECTION. */
        var selectedSectionId: Int = NO_SECTION

        fun init(module: Int, activity: Activity, disable: Boolean) {
            instance = LeftMenu(module)
            this.disable = disable
        }

        fun getInstance(): LeftMenu? = instance

        fun swapData(items: List<CategoriaSeccion>, currentModule: Int, ctx: Context) {
            val menu = instance ?: LeftMenu(currentModule).also { instance = it }
            menu.module = currentModule
            menu.categories = items
        }

        fun resetSelected() {
            selectedSectionId = NO_SECTION
        }

        fun openSection(ctx: Context, seccion: SeccionLite) {
            MainActivity.Companion.Intents.openSection(ctx, seccion)
        }

        fun setOnLongClickListener(listener: (SeccionLite) -> Unit) {
            onLongClickListener = listener
        }

        fun removeOnLongClickListener() {
            onLongClickListener = null
        }
    }
}
