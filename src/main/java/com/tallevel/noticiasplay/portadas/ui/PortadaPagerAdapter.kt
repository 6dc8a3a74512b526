/*
 * Feeds a ViewPager2 with one fragment per SeccionLite. Sections of type 6 or 9 get a
 * LoMasVistoFragment2, and all other sections get a PortadaFragment. The menu listener of each
 * cover fragment is kept so callers can fetch it by page position.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tallevel.noticiasplay.loMasVisto.ui.fragment.LoMasVistoFragment2
import com.tallevel.noticiasplay.objects.SeccionLite

class PortadaPagerAdapter(fragment: Fragment, private var lstSeccionLite: List<SeccionLite>?) : FragmentStateAdapter(fragment) {
    /** Menu listener of each cover fragment, keyed by its own page position. */
    private val menus = HashMap<Int, ActionBar.OnMenuVisibilityListener>()

    fun swapData(lstSeccionLite: List<SeccionLite>?) {
        this.lstSeccionLite = lstSeccionLite
        // Rebinds every page, because no per-item change is reported.
        notifyDataSetChanged()
    }

    fun getMenuListener(position: Int): ActionBar.OnMenuVisibilityListener? {
        return menus[position]
    }

    override fun getItemCount(): Int {
        // A null list counts as zero pages.
        return if (lstSeccionLite != null) lstSeccionLite!!.size else 0
    }

    override fun createFragment(position: Int): Fragment {
        // Only called for positions below getItemCount, so the list is non-null here.
        val seccionLite = lstSeccionLite!![position]
        val fragment: Fragment
        if (seccionLite.tipop == TIPO_LOMASVISTO || seccionLite.tipop == TIPO_LOULTIMO) {
            // Passes true only for type 9 and false for type 6.
            fragment = LoMasVistoFragment2.newInstance(seccionLite.tipop == TIPO_LOULTIMO)
        }
        else {
            // The cast throws if the section's feedUrl is null.
            val portadaFragment = PortadaFragment.getInstance(seccionLite.id, seccionLite.feedUrl as String, true, true)
            menus[position] = portadaFragment.menuListener
            fragment = portadaFragment
        }
        return fragment
    }

    companion object {
        private const val TIPO_LOMASVISTO = 6
        private const val TIPO_LOULTIMO = 9
    }
}
