/*
 * Shows a Compose screen inside an inflated fragment layout, listing one of two note feeds chosen
 * by a boolean flag. newInstance stores the flag in the arguments bundle, onCreate reads it into a
 * field, and onCreateView adjusts the host activity's header controls before building the
 * composition. The composition picks a view-model download state from that flag and sends note
 * clicks to the view model's detail opener. onCreate must run before the composition first reads
 * the field.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoViewModel
import com.tallevel.noticiasplay.loMasVisto.ui.screens.LoMasVistoScreen

class LoMasVistoFragment2 : Fragment() {

    /**
     * Stays null when the fragment has no arguments bundle, for example when it is built without
     * newInstance; the composition then treats null like true.
     */
    private var isLoUltimo: Boolean? = null

    companion object {
        /**
         * Key written by newInstance and read back in onCreate; both must use the same value.
         */
        private const val ARG_PARAMETER = "isLoUltimo"

        /**
         * Passing the flag through arguments rather than a constructor lets it survive when the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(isLoUltimo: Boolean): LoMasVistoFragment2 {
            val fragment = LoMasVistoFragment2()
            val args = Bundle()
            args.putBoolean(ARG_PARAMETER, isLoUltimo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the bundle exists but lacks the key, getBoolean yields false, which selects the
            // most-viewed state.
            isLoUltimo = it.getBoolean(ARG_PARAMETER)
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_lo_mas_visto2, container, false)
        val composeView = rootView.findViewById<ComposeView>(R.id.lo_mas_visto_screen)
        // Each lookup is null-safe, so missing views or a detached activity are skipped without
        // error; search, back and the secondary title are shown, while the playlist, notices and
        // utilities controls are hidden.
        activity?.findViewById<TextView>(R.id.secondary_title)?.visibility = VISIBLE
        activity?.findViewById<ImageView>(R.id.btnSearchFromSection)?.visibility = VISIBLE
        activity?.findViewById<ImageView>(R.id.btnPlaylist)?.visibility = GONE
        activity?.findViewById<TextView>(R.id.tvPlayList)?.visibility = GONE
        activity?.findViewById<ImageView>(R.id.btnAvisos)?.visibility = GONE
        activity?.findViewById<TextView>(R.id.tvAvisos)?.visibility = GONE
        activity?.findViewById<ImageView>(R.id.btnUtilerias)?.visibility = GONE
        activity?.findViewById<TextView>(R.id.tvUtilerias)?.visibility = GONE
        activity?.findViewById<ImageView>(R.id.back)?.visibility = VISIBLE

        // Disposes the composition when the view tree's lifecycle is destroyed, tying it to the
        // fragment's view rather than to window attachment.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            val windowSize = calculateWindowSizeClass(requireActivity())
            val viewModel: LoMasVistoViewModel = viewModel(factory = LoMasVistoViewModel.factory)
            Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                // Only an explicit false selects the most-viewed list; otherwise the latest list is shown
                val uiState =
                    if (isLoUltimo == false) viewModel.loMasVistoDownloadUiState else viewModel.loUltimoDownloadUiState
                LoMasVistoScreen(
                    uiState = uiState,
                    contentPadding = innerPadding,
                    windowSize = windowSize.widthSizeClass,
                    onOpenNote = remember(viewModel, this@LoMasVistoFragment2) {
                        { item, list ->
                            viewModel.openDetail(requireContext(), item, list)
                        }
                    },
                    onRetry = remember(viewModel){
                        { viewModel.getLoMasVistoNotes() }
                    }
                )
            }
        }

        // Returns the inflated root, so the ComposeView stays nested in the layout.
        return rootView
    }
}
