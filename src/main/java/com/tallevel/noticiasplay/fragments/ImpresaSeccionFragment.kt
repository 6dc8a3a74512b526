/*
 * Page thumbnails of one section of the printed edition (PrintedThumbsScreen), read from the
 * printed-edition database. A thumb opens that page's articles in ImpresaActivity.
 */
package com.tallevel.noticiasplay.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.PrintedThumbsAction
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.PrintedThumbsState
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.models.PrintedThumbUi
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.screens.PrintedThumbsScreen
import com.tallevel.noticiasplay.utilities.Utils

/**
 * The section id and the today flag come from the arguments that newInstance sets.
 */
class ImpresaSeccionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val idSeccion = requireArguments().getString(ARG_ID_SECCION) ?: ""
        val isToday = requireArguments().getBoolean(ARG_IS_TODAY)
        // The pages are read through the data manager on the calling thread, inside onCreateView,
        // and again each time the view is rebuilt.
        val paginas = Utils.getDataManager(inflater.context).getPaginasEIPorSeccion(idSeccion, isToday)
        // Each page becomes one thumb holding its number and image URL, and a null URL becomes "".
        val state = PrintedThumbsState(thumbs = paginas.map { PrintedThumbUi(it.numero, it.urlImagen ?: "") })
        return ComposeView(inflater.context).apply {
            setContent {
                PrintedThumbsScreen(state = state, onAction = { action ->
                    when (action) {
                        is PrintedThumbsAction.ClickThumb -> {
                            // The tapped index is saved in the shared pagePosition before the page
                            // opens, so the value left there is the last page opened.
                            setPagePosition(action.pageIndex)
                            // context is the ComposeView's own context, which is the one used to
                            // start the activity.
                            openPage(context, idSeccion, isToday, action.pageIndex)
                        }
                    }
                })
            }
        }
    }

    companion object {
        /**
         * The EXTRA keys are public so the opened activity can read the same names. The ARG keys
         * hold the same strings but are used only inside this fragment's bundle.
         */
        const val TAG = "ImpresaSeccionFragment"
        const val EXTRA_ID_SECCION = "idSeccion"
        const val EXTRA_IS_TODAY = "isToday"
        const val EXTRA_PAGE_INDEX = "pageIndex"
        private const val ARG_ID_SECCION = "idSeccion"
        private const val ARG_IS_TODAY = "isToday"

        /** Page of the section last opened, from the thumbs or the article pager. */
        private var pagePosition: Int = 0

        @JvmStatic
        fun setPagePosition(position: Int) {
            pagePosition = position
        }

        /** Opens the articles of the section's page pageIndex in ImpresaActivity. */
        fun openPage(ctx: Context, idSeccion: String?, isToday: Boolean, pageIndex: Int) {
            // The activity is named by a class-name string, so if no component with that name is
            // declared, startActivity throws ActivityNotFoundException.
            ctx.startActivity(
                Intent().setClassName(ctx, "com.tallevel.noticiasplay.activities.ImpresaActivity")
                    .putExtra(EXTRA_ID_SECCION, idSeccion)
                    .putExtra(EXTRA_IS_TODAY, isToday)
                    .putExtra(EXTRA_PAGE_INDEX, pageIndex)
            )
        }

        @JvmStatic
        fun newInstance(idSeccion: String?, isToday: Boolean): ImpresaSeccionFragment {
            // A null idSeccion is stored as null, and onCreateView reads it back as "".
            val f = ImpresaSeccionFragment()
            f.arguments = Bundle().apply {
                putString(ARG_ID_SECCION, idSeccion)
                putBoolean(ARG_IS_TODAY, isToday)
            }
            return f
        }
    }
}
