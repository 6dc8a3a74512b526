/*
 * One article of a printed-edition page (PrintedDetailScreen), in the reader's night mode and font
 * size. Created by ImpresaDetallePagerAdapter.
 */
package com.tallevel.noticiasplay.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.platform.LocalDensity
import androidx.fragment.app.Fragment
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.objects.ImpresaArticulo
import com.tallevel.noticiasplay.printed_edition.presentation.printed_detail.screens.PrintedDetailScreen
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.viewmodels.ImpresaDetalleState

/**
 * Every value it shows is read from the arguments bundle, so build it through newInstance;
 * requireArguments throws when the fragment has no arguments.
 */
class ImpresaDetalleFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // If the article entry is missing or is not an ImpresaArticulo, the cast throws and the
        // view is never created.
        @Suppress("DEPRECATION")
        val articulo = args.getSerializable(ARG_ARTICULO) as ImpresaArticulo
        // A date stored as null is read back here as an empty string, so the screen gets an empty
        // date.
        val fecha = args.getString(ARG_FECHA) ?: ""
        val overScroll = args.getInt(ARG_OVERSCROLL)
        val ctx = inflater.context
        // Night mode and font size are read once, when the view is created, so a change in Prefs
        // shows only when the view is built again. The factor is the saved size divided by
        // Prefs.DEFAULT_FONT_SIZE, so the default size gives a factor of 1.
        val state = ImpresaDetalleState(
            isNightModeOn = Prefs.getNightMode(ctx),
            fontSizeFactor = Prefs.getFontSize(ctx) / Prefs.DEFAULT_FONT_SIZE
        )
        return ComposeView(ctx).apply {
            setContent {
                // overScroll arrives in pixels and is turned into dp with the current density. It
                // becomes bottom padding inside the scroll, so the end of the article can scroll
                // that far past the bottom edge.
                val bottom = with(LocalDensity.current) { overScroll.toDp() }
                // The date keeps only its first ten characters, and a shorter string is kept
                // whole. The body is converted from HTML, split on line breaks and stripped of
                // blank lines, then wrapped as one group: "A\n\nB" becomes [["A", "B"]].
                PrintedDetailScreen(
                    state = state,
                    title = articulo.titulo ?: "",
                    authors = articulo.autor ?: "",
                    date = fecha.take(10),
                    imgUrl = articulo.urlImagen ?: "",
                    content = listOf(Utilities.fromHtml(articulo.texto).split("\n").filter { it.isNotBlank() }),
                    text = articulo.resumen ?: "",
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(if (state.isNightModeOn) R.color.black else R.color.white))
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = bottom)
                )
            }
        }
    }

    companion object {
        private const val ARG_ARTICULO = "articulo"
        private const val ARG_FECHA = "fecha"
        private const val ARG_OVERSCROLL = "overScroll"

        /**
         * A null fecha is stored as null, and onCreateView reads it back as "".
         */
        fun newInstance(articulo: ImpresaArticulo, fecha: String?, overScroll: Int): ImpresaDetalleFragment {
            val f = ImpresaDetalleFragment()
            f.arguments = Bundle().apply {
                putSerializable(ARG_ARTICULO, articulo)
                putString(ARG_FECHA, fecha)
                putInt(ARG_OVERSCROLL, overScroll)
            }
            return f
        }
    }
}
