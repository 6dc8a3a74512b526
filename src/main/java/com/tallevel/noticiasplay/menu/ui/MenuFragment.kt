/*
 * Shows a menu of categories and sections for the host activity's current module and turns taps on
 * it into navigation. onCreateView reads the category list from the local database, maps it to UI
 * models and hands them to MenuViewModel. It then renders MenuScreen from the view model's state
 * and routes each MenuAction to the view model and to LeftMenu. onViewCreated adds a section
 * long-click listener and, on Android 8.0+, a persistent tooltip over a menu icon. onDestroyView
 * restores the shared toolbar title and removes the listener. onStop clears the tooltip preference
 * for module 1.
 */
package com.tallevel.noticiasplay.menu.ui

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.preferences.GRPreferences
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.menu.presentation.MenuAction
import com.tallevel.noticiasplay.menu.presentation.MenuViewModel
import com.tallevel.noticiasplay.menu.presentation.models.toMenuCategoryUi
import com.tallevel.noticiasplay.menu.presentation.screens.MenuScreen
import com.tallevel.noticiasplay.menu.presentation.screens.PrintedEditionDrawerMenu
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(Fragment::class)
class MenuFragment : Hilt_MenuFragment() {

    /**
     * Assigned on every branch of the module switch in onCreateView. The click handlers index into
     * it with action.categoryIndex, which works because uiCategories is mapped from this list in
     * the same order.
     */
    private lateinit var categories: List<CategoriaSeccion>
    private var cvMenuScreen: ComposeView? = null

    /**
     * Scoped to this fragment, so both ComposeViews read the same state instance.
     */
    private val viewModel: MenuViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        (activity as? MainActivity)?.hideToolbarOnScroll(false)
        // secondary_title belongs to the activity, not to this layout, so changes to it outlive
        // the fragment unless undone; onDestroyView hides it and resets its gravity to END.
        val tvTitle = requireActivity().findViewById<TextView>(R.id.secondary_title)
        tvTitle.visibility = View.VISIBLE
        tvTitle?.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        // Top padding is the system-bar inset plus the action bar height, so the menu starts below
        // the toolbar; for example, a 24px bar and a 56px action bar give 80px. The other paddings
        // stay as they were.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                v.paddingLeft,
                statusBarInsets.top + resources.getDimensionPixelSize(R.dimen.actionbar_size),
                v.paddingRight,
                v.paddingBottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        val dbm = Utils.getDataManager(requireContext())
        // Each module number picks a title and a category query. Any other value, including a
        // missing MainActivity, is logged and falls back to the module 1 title and query.
        when ((activity as? MainActivity?)?.currentModule) {
            1 -> {
                tvTitle.text = "TIEMPO REAL"
                categories = dbm.getListCategoriaSeccionLite(1, -1)
            }
            2 -> {
                tvTitle.text = "EDICIÓN IMPRESA"
                // The printed-edition list depends on the stored edition date and on whether that
                // edition is today's.
                categories = dbm.getListCategoriaSeccionEI(dbm.getConfig(Config.VAL_EI_FECHA_EDICION), EdicionImpresaFragment.isToday())
            }
            3 -> {
                tvTitle.text = "VIDEO"
                categories = dbm.getListCategoriaSeccionLite(2, -1)
            }
            4 -> {
                tvTitle.text = "PARA TÍ"
                categories = dbm.getListCategoriaSeccionLite(4, -1)
            }
            else -> {
                Log.e(TAG, "Invalid current module")
                tvTitle.text = "TIEMPO REAL"
                categories = dbm.getListCategoriaSeccionLite(1, -1)
            }
        }

        // Mapear domain -> ui y enviar al VM
        val uiCategories = categories.map {
            // A category is marked current when its id equals the section id LeftMenu reports as
            // selected.
            it.toMenuCategoryUi(
                selected = LeftMenu.selectedSectionId == it.id
            )
        }
        viewModel.updateCategories(uiCategories)

        // Compose screen
        cvMenuScreen = view.findViewById(R.id.cv_menu_screen)
        cvMenuScreen?.setContent {
            // Collection pauses while the view lifecycle is below STARTED.
            val state by viewModel.state.collectAsStateWithLifecycle()

            // Every action goes to the view model first; the when block below only adds navigation
            // on top of that. The printed edition (module 2) shows its sections in its own drawer.
            val onAction: (MenuAction) -> Unit = { action ->
                    viewModel.onAction(action)

                    when (action) {
                        is MenuAction.ClickCategoryHeader -> {
                            // Only a header with no sections navigates. The section lookup runs on
                            // the IO dispatcher, and the result is opened back on the main thread.
                            // If the lookup returns null, nothing happens. The coroutine is tied
                            // to the view lifecycle, so it is cancelled when the view is
                            // destroyed.
                            if (action.category.sections.isEmpty()) {
                                viewLifecycleOwner.lifecycleScope.launch {
                                    val seccion = withContext(Dispatchers.IO) {
                                        dbm.getSeccionLite(action.category.id)
                                    }
                                    seccion?.let { LeftMenu.openSection(requireContext(), it) }
                                }
                            }
                        }

                        is MenuAction.ClickSection -> {
                            // getOrNull and firstOrNull make a stale index or an unknown section
                            // id a no-op instead of a crash.
                            val categoriaSeccion = categories.getOrNull(action.categoryIndex)
                            val seccion = categoriaSeccion?.lstSeccionesLite?.firstOrNull { it.id == action.section.id }
                            val isParaTI = ((activity as? MainActivity)?.currentModule == 4)
                            val firstSectionParaTiId = categoriaSeccion?.lstSeccionesLite?.firstOrNull()?.id

                            // In module 4, tapping a category's first section runs the activity's
                            // custom back handling instead of opening that section.
                            if (isParaTI && firstSectionParaTiId == action.section.id) {
                                (activity as? MainActivity)?.handleOnBackPressedCustom()
                            } else {
                                seccion?.let { LeftMenu.openSection(requireContext(), it) }
                            }
                        }

                        is MenuAction.LongClickSection -> {
                            val appWidgetManager = AppWidgetManager.getInstance(requireContext())
                            // Long clicks only act when the options menu flag is on and the
                            // launcher supports pinning widgets.
                            if (PortadaOptionsBottomSheetDialog.getShouldShowMenu() &&
                                appWidgetManager.isRequestPinAppWidgetSupported
                            ) {
                                val categoriaSeccion = categories.getOrNull(action.categoryIndex)
                                val seccion = categoriaSeccion?.lstSeccionesLite?.first { it.id == action.section.id }
                                seccion?.let {
                                    Log.d("MenuFragment", "onLongClick -> seccionLite.tipop " + it.tipop)
                                    // The options dialog is only shown for sections whose tipo is
                                    // exactly "10000".
                                    if (it.tipo == "10000") {
                                        PortadaOptionsBottomSheetDialog.getInstance(it)
                                            .show(childFragmentManager, "PortadaOptionsBottomSheetDialog")
                                    }
                                }
                            }
                        }
                    }
                }
            if ((activity as? MainActivity)?.currentModule == 2) {
                PrintedEditionDrawerMenu(state = state, onAction = onAction)
            } else {
                MenuScreen(state = state, onAction = onAction)
            }
        }

        // Titulo click logic...
        tvTitle.setOnClickListener(object : View.OnClickListener {
            // Both fields live in this listener object, so the count survives between taps but
            // resets when the view is recreated.
            var start: Long = 0
            var counter = 1

            override fun onClick(v: View) {
                // A window opens on a tap more than 7000 ms after start; the first tap always
                // opens one, since start is 0. That tap sets counter to 1, which the line below
                // raises to 2. The fifth tap inside the window finds counter at 5 and writes "st"
                // and "st_counter" as 1; the tenth tap would do so again.
                if (System.currentTimeMillis() - start < 7000) {
                    if (counter % 5 == 0) {
                        Log.e("MenuFragment", "\"st\" == 1 , Activa screenshots.")
                        GRPreferences.setIntProperty(requireContext(), "st", 1)
                        GRPreferences.setIntProperty(requireContext(), "st_counter", 1)
                    }
                } else {
                    counter = 1
                    start = System.currentTimeMillis()
                }
                counter++
            }
        })
        // Sets up the activity's shared toolbar for this screen: search, utilities and back are
        // shown, and playlist is hidden.
        activity?.findViewById<TextView>(R.id.secondary_title)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnSearchFromSection)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvSearchFromSection)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnPlaylist)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.tvPlayList)?.visibility = View.GONE
        activity?.findViewById<ImageView>(R.id.btnUtilerias)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvUtilerias)?.visibility = View.VISIBLE

        activity?.findViewById<ImageView>(R.id.back)?.visibility = View.VISIBLE

        return view
    }

    override fun onStop() {
        super.onStop()

        // For module 1, saveTooltipPreference is called with show = false each time the fragment
        // stops.
        val activity = activity as? MainActivity?
        if (activity?.currentModule == 1) {
            viewModel.saveTooltipPreference(show = false)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appWidgetManager = AppWidgetManager.getInstance(requireContext())
        if (PortadaOptionsBottomSheetDialog.getShouldShowMenu() &&
            appWidgetManager.isRequestPinAppWidgetSupported
        ) {
            // This listener covers LeftMenu's own long clicks, separate from the LongClickSection
            // action handled above. It opens the dialog only when tipop is non-zero, and
            // onDestroyView removes it, so it only exists while the view does.
            LeftMenu.setOnLongClickListener { seccionLite ->
                Log.d("MenuFragment", "onLongClick -> seccionLite.tipop " + seccionLite.tipop)
                if (seccionLite.tipop != 0) {
                    PortadaOptionsBottomSheetDialog.getInstance(seccionLite).show(childFragmentManager, "PortadaOptionsBottomSheetDialog")
                }
            }
        }

        val currentModule = (activity as? MainActivity?)?.currentModule
        // A second ComposeView hosts the tooltip icon. Below Android 8.0 it is never given
        // content.
        val composeView = view.findViewById<ComposeView>(R.id.compose)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The composition is disposed together with the view tree's lifecycle owner.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            composeView.setContent {
                // Collect ViewModel state in compose context
                val state by viewModel.state.collectAsState()

                // Tooltip state to control visibility
                val tooltipState = rememberTooltipState(isPersistent = true)
                val tooltipPositionProvider = TooltipDefaults.rememberRichTooltipPositionProvider()

                // Keyed on state, so the check runs again on every state emission. The tooltip is
                // only shown in module 1 with pinning support, when shouldShowTooltip is true and
                // hasShownTooltip is false.
                LaunchedEffect(state) {
                    currentModule?.let {
                        if (currentModule == 1 &&
                            // Only show for Android 8.0+
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) &&
                            appWidgetManager.isRequestPinAppWidgetSupported &&
                            state.shouldShowTooltip &&
                            !state.hasShownTooltip
                        ) {
                            tooltipState.show()
                        }
                    }
                }

                TooltipBox(
                    positionProvider = tooltipPositionProvider,
                    tooltip = {
                        RichTooltip(
                            text = { Text("Toca ... para agregar esta sección a tu\npantalla de inicio") }
                        )
                    },
                    state = tooltipState
                ) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        tint = Color.White,
                        contentDescription = null,
                    )
                }
            }
        }
    }

    /**
     * Reverses the toolbar changes made in onCreateView before calling super.
     */
    override fun onDestroyView() {
        (activity as? MainActivity)?.hideToolbarOnScroll(true)
        requireActivity().findViewById<TextView>(R.id.secondary_title)?.apply {
            visibility = View.GONE
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        LeftMenu.removeOnLongClickListener()
        super.onDestroyView()
    }

    companion object {
        const val TAG: String = "MenuFragment"

        fun newInstance(): MenuFragment {
            return MenuFragment()
        }
    }
}
