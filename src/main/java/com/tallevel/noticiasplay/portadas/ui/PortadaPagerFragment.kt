/*
 * Shows a module's portada sections in a swipeable ViewPager2 and keeps the host activity's title,
 * menus and analytics in step with the page on screen. The section list comes from the view
 * model's cache when it holds one, otherwise from the data manager, using the module id read from
 * the fragment arguments. The view model holds idPortada and idModulo so the selection outlives
 * view recreation, and onStop saves the list back into it. Page changes reach the activity only
 * while the fragment is resumed, because the page callback is registered in onResume and removed
 * in onPause.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.grdroid.infostats.GRCxense
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.PortadaPagerFragmentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class PortadaPagerFragment : Fragment() {

    companion object {
        val TAG: String = PortadaPagerFragment::class.java.simpleName

        // Keys
        const val KEY_ID_PORTADA = "id_portada"
        const val KEY_ID_MODULE = "id_module"

        /**
         * Both ids travel in the arguments bundle, which initViewModel reads back when the view is
         * first created.
         */
        fun getInstance(idSeccion: Int, idModulo: Int): PortadaPagerFragment {
            val fragment = PortadaPagerFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_ID_MODULE, idModulo)
            bundle.putInt(KEY_ID_PORTADA, idSeccion)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Working copies of the selection; every change is also written to viewModel, which is the
     * copy that restoreData trusts.
     */
    private var idPortada: Int = 0
    private var idModulo: Int = 0
    private lateinit var pager: ViewPager2
    private var adapter: PortadaPagerAdapter? = null

    /**
     * Index into lstSeccionLite of the page on screen; findPosition sets it and onPageSelected
     * updates it.
     */
    private var currentItem = 0
    private var lstSeccionLite: List<SeccionLite>? = null

    private var viewModel: PortadaPagerFragmentViewModel? = null

    /**
     * The list is rebuilt only when the module changes; inside the same module this just moves the
     * pager to the requested section, without animation.
     */
    fun selectPortada(context: Context, idPortada: Int, idModulo: Int) {
        if (this.idModulo != idModulo) {
            this.idPortada = idPortada
            this.idModulo = idModulo
            viewModel!!.idPortada = idPortada
            viewModel!!.idModulo = idModulo
            viewModel!!.lstSeccionLite = null

            lstSeccionLite = getSeccionesLite(context, idModulo)
            adapter!!.swapData(lstSeccionLite)
        }
        pager.setCurrentItem(findPosition(idPortada), false)
    }

    /**
     * Requires initViewModel to have run, because both ids and any cached list are read from
     * viewModel.
     */
    private fun restoreData(context: Context) {
        idPortada = viewModel!!.idPortada
        idModulo = viewModel!!.idModulo

        lstSeccionLite = getSeccionesLite(context, idModulo)
        currentItem = findPosition(idPortada)
    }

    private fun initViewModel() {
        // Bundle.getInt returns 0 for a missing key, so the defaults of 1 and
        // getIdPortadaPrincipal apply only when the fragment has no arguments at all.
        idModulo = arguments?.getInt(KEY_ID_MODULE) ?: MainActivity.MODULE_TR
        idPortada = arguments?.getInt(KEY_ID_PORTADA) ?: getIdPortadaPrincipal(idModulo)
        viewModel = ViewModelProvider(
            this,
            PortadaPagerFragmentViewModel.Factory(idModulo, idPortada)
        )[PortadaPagerFragmentViewModel::class.java]
    }

    /**
     * Linear search for the section id; an unknown id yields 0, so for ids [10, 20, 30] the id 20
     * gives 1 and the id 99 gives 0, the first page.
     */
    private fun findPosition(idSection: Int): Int {
        var position = 0
        for (i in lstSeccionLite!!.indices) {
            if (lstSeccionLite!![i].id == idSection) {
                position = i
                break
            }
        }
        return position
    }

    private fun getSeccionesLite(context: Context?, idModule: Int): List<SeccionLite>? {
        // A non-empty list cached in the view model is returned as it is, and the database is
        // queried only when the cache is empty and a context is available.
        var lstItems: List<SeccionLite>? = viewModel!!.lstSeccionLite
        if (context != null && Utils.isNullorEmptyList(lstItems)) {
            // Section type loaded for each module
            var categType = 4
            // Module 1 loads type 1, module 3 loads type 2, and any other module loads type 4;
            // removePortada is false only for module 4.
            val removePortada = idModule != MainActivity.MODULE_PT
            when (idModule) {
                MainActivity.MODULE_TR -> categType = 1
                MainActivity.MODULE_PLAY -> categType = 2
            }

            lstItems = Utils.getDataManager(context).getSeccionesLite(categType, removePortada, false)
        }

        return lstItems
    }

    /**
     * The reader-mode flag is posted to the view model's LiveData, and only while a view exists.
     */
    fun reloadAdapter(readerMode: Boolean) {
        if (view != null) {
            viewModel?.updateTextMode?.postValue(readerMode)
        }
    }

    override fun onDestroyView() {
        // Clears the left menu's highlighted section so it does not stay marked after this screen
        // is gone.
        LeftMenu.resetSelected()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_portada_pager, container, false)

        // Order matters here: restoreData reads viewModel, and the adapter and currentItem both
        // need the list that restoreData loads.
        initViewModel()
        val context = inflater.context
        restoreData(context)

        pager = view.findViewById(R.id.pager_portada)
        adapter = PortadaPagerAdapter(this, lstSeccionLite)
        pager.adapter = adapter
        pager.setCurrentItem(currentItem, false)

        if (activity as? MainActivity != null) {
            val act = activity as MainActivity?

            val sectionsLite = lstSeccionLite?.getOrNull(currentItem)

            //TITLE
            act?.setSecondaryTitle(sectionsLite?.name ?: "")
            act?.setCurrentPortada(idPortada)
            act?.findViewById<TextView>(R.id.secondary_title)!!.visibility = View.VISIBLE

            if (sectionsLite != null) {
                enableTextFototienda(requireContext(), sectionsLite)
            }
        }
        // Records the analytics hit for the first page shown, since onPageSelected only covers
        // pages selected after the callback is registered.
        lstSeccionLite?.getOrNull(currentItem)?.let { sendHitIS3Portada(it) }

        // Hides the utilities controls and shows the back button and the menu-button container in
        // the activity's toolbar while this screen is up.
        val btnUtilerias = activity?.findViewById<ImageView>(R.id.btnUtilerias)
        btnUtilerias?.visibility = View.GONE

        val tvUtilerias = activity?.findViewById<TextView>(R.id.tvUtilerias)
        tvUtilerias?.visibility = View.GONE

        val btnBack = activity?.findViewById<ImageView>(R.id.back)
        btnBack?.visibility = View.VISIBLE

        val container = activity?.findViewById<LinearLayout>(R.id.containerButtonsMenu)
        container?.visibility = View.VISIBLE


        return view
    }

    /**
     * Runs on every page change, updating the ids, syncing the activity's title, menus and
     * left-menu selection, refreshing the search label, showing the action bar and sending
     * analytics.
     */
    private val opcListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            currentItem = position
            val lite: SeccionLite = lstSeccionLite?.get(currentItem)!!

            //PORTADAS
            idPortada = lite.id
            viewModel!!.idPortada = idPortada

            val act = activity as? MainActivity
            act?.let {
                //TITLE
                it.setSecondaryTitle(lite.name!!);

                //MENU
                it.setCurrentPortada(lite.id);
                // Each page supplies its own menu-visibility listener from the adapter, so the
                // activity is given the one for the new position.
                it.setOnMenuVisibility(adapter!!.getMenuListener(position));
                it.selectSection(lite.id);

                //LEFT MENU
                LeftMenu.selectedSectionId = lite.id;
            }

            val activity = activity
            activity?.let {
                enableTextFototienda(it, lite)
                if (it is AppCompatActivity)
                    it.supportActionBar?.show()
            }
            sendHitIS3Portada(lite)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onResume() {
        super.onResume()
        pager.registerOnPageChangeCallback(opcListener)
        // After Utils.WAIT_DEFAULT the current page's menu listener is handed to the activity, but
        // only if the adapter and view still exist by then.
        CoroutineScope(Dispatchers.Main).launch {
            delay(Utils.WAIT_DEFAULT)
            val mainAct = activity as? MainActivity
            if (mainAct != null && adapter != null && view != null)
                mainAct.setOnMenuVisibility(adapter!!.getMenuListener(currentItem))
        }
    }

    override fun onPause() {
        // Unregistering here pairs with registering in onResume, so the callback is never added
        // twice.
        pager.unregisterOnPageChangeCallback(opcListener)
        super.onPause()
    }

    override fun onStop() {
        // Only a non-empty list is cached, so an empty result does not overwrite a usable list in
        // the view model.
        if (lstSeccionLite.isNullOrEmpty().not()) {
            viewModel!!.lstSeccionLite = lstSeccionLite
        }
        super.onStop()
    }

    private fun sendHitIS3Portada(sl: SeccionLite?) {
        // Looks up the full section record for the page's id, and its canonical URL and Infostats
        // fields feed both analytics calls below.
        val seccion: Seccion =
            sl?.id?.let { Utils.getDataManager(requireContext()).getSeccionInfostats(it) }!!

        GRCxense.sendCXenseHit(
            Utils.getDataManager(requireContext()).getConfig(Config.CX_USERNAME),
            "api&user&oXO56Bj4qpGg+NP6k1NoJA==",
            Utils.getDataManager(requireContext()).getConfig(Config.CX_SITEGROUP_ID),
            seccion.urlCanonica,
            Utilities.getReffpUser(activity),
            getString(R.string.idgrupo)
        )
        // Sends the section's module id, Infostats id and publication date from the same record to
        // Infostats.
        Utils.sendInfostats(
            activity,
            seccion.iS3IdMod,
            seccion.infostatsIdfp, seccion.infostatsFechapub
        )
    }

    fun enableTextFototienda(context: Context, sl: SeccionLite) {
        try {
            // Config holds the section ids as "[id1,id2,...]"
            var scIdFototienda = Utils.getDataManager(context).getConfig(Config.ID_PORTADA_SOCIALES)
            var idFotoTienda: List<Int>? = null;
            // A config value of "[12,34]" becomes [12, 34], and any entry that is not a number
            // throws and is caught below.
            idFotoTienda =
                scIdFototienda?.removeSurrounding("[", "]")?.split(",")?.map { it.toInt() }

            var tvSearchFromSection = activity?.findViewById<TextView>(R.id.tvSearchFromSection)
            // For sections in the configured list the label reads the uppercased fototienda
            // string; otherwise it is made invisible and reset to the search text.
            if (!idFotoTienda.isNullOrEmpty() && idFotoTienda.contains(sl.id)) {
                tvSearchFromSection?.visibility = View.VISIBLE
                tvSearchFromSection?.text = getString(R.string.fototienda).uppercase(Locale.ROOT)
            } else {
                tvSearchFromSection?.visibility = View.INVISIBLE
                tvSearchFromSection?.text = getString(R.string.buscador)
            }
        } catch (e: Exception) {
            Log.w(TAG, "enableTextFototienda() ${e.message}")
        }

    }

    fun getIdPortadaPrincipal(idModulo: Int): Int {
        val db = Utils.getDataManager(requireContext())
        val key = when (idModulo) {
            MainActivity.MODULE_TR -> Config.ID_PORTADA_TR
            MainActivity.MODULE_PLAY -> Config.ID_PORTADA_PLAY
            MainActivity.MODULE_PT -> Config.ID_PORTADA_PARA_TI
            else -> Config.ID_PORTADA_PLAY
        }
        // A missing or non-numeric config value becomes 0. For example, with no value under
        // ID_PORTADA_PLAY, module 3 falls back to db.getFirstIdSeccion(3).
        return Utilities.coarseInt(db.getConfig(key), 0).let {
            if (it == 0) {
                db.getFirstIdSeccion(idModulo)
            } else {
                it
            }
        }

    }

}
