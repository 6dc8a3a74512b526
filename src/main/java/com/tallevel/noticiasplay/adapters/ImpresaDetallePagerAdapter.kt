/*
 * Pages of the printed-edition article pager: one ImpresaDetalleFragment per article of the
 * section's page pageIndex.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tallevel.noticiasplay.fragments.ImpresaDetalleFragment
import com.tallevel.noticiasplay.objects.ImpresaArticulo
import com.tallevel.noticiasplay.objects.ImpresaSeccion

class ImpresaDetallePagerAdapter(
    private val ctx: Context?,
    fragment: Fragment,
    private val seccion: ImpresaSeccion?,
    pageIndex: Int
) : FragmentStateAdapter(fragment) {

    private val articulos: List<ImpresaArticulo> =
        seccion?.paginas?.getOrNull(pageIndex)?.articulos.orEmpty()

    /** Bottom space, in pixels, that new pages leave free for the ad. */
    private var overScroll: Int = 0

    fun setOverScroll(overScroll: Int) {
        this.overScroll = overScroll
    }

    override fun getItemCount(): Int = articulos.size

    override fun createFragment(position: Int): Fragment =
        ImpresaDetalleFragment.newInstance(articulos[position], seccion?.fechaPublicacion, overScroll)
}
