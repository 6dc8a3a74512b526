/*
 * Table of contents of a printed-edition section: its pages, each with the titles of its
 * articles. A page or an article chosen here is sent to the article pager through its
 * PageChangeListener. Shown as a dialog on tablets and as a full screen in ImpresaActivity on
 * phones.
 */
package com.tallevel.noticiasplay.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.fragments.ImpresaDetallePagerFragment
import com.tallevel.noticiasplay.objects.ImpresaPagina

/**
 * Its data is set through the setters before the view is built and lives in plain fields. A
 * fragment recreated by the system therefore comes back with an empty list and positions 0.
 */
class ImpresaTocDialog : DialogFragment() {

    /**
     * Null until setPageListener is called; a selection then only closes the list.
     */
    private var pageListener: ImpresaDetallePagerFragment.PageChangeListener? = null
    private var paginas: List<ImpresaPagina> = emptyList()
    private var pagePosition: Int = 0
    /**
     * Together with pagePosition, it marks the current article, which is shown in bold.
     */
    private var articlePosition: Int = 0

    fun setPageListener(listener: ImpresaDetallePagerFragment.PageChangeListener) {
        pageListener = listener
    }

    fun setPaginas(paginas: List<ImpresaPagina>) {
        this.paginas = paginas
    }

    fun setPagePosition(position: Int) {
        pagePosition = position
    }

    fun setArticlePosition(position: Int) {
        articlePosition = position
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(inflater.context).apply {
            setContent {
                // The fields are not Compose state, so values changed after composition show only
                // if the content is composed again.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.white))
                ) {
                    // The heading of the current page is drawn in colorPrimary; tapping a heading
                    // selects that page's first article.
                    itemsIndexed(paginas) { pageIdx, pagina ->
                        Text(
                            text = stringResource(R.string.impresa_txt_pagina, pagina.numero),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorResource(if (pageIdx == pagePosition) R.color.colorPrimary else R.color.black),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { select(pageIdx, 0) }
                                .padding(16.dp)
                        )
                        // A page with null articulos lists no titles, and a null title shows as
                        // empty text. An article is bold only when both its page and its index
                        // match.
                        pagina.articulos.orEmpty().forEachIndexed { artIdx, articulo ->
                            val selected = pageIdx == pagePosition && artIdx == articlePosition
                            Text(
                                text = articulo.titulo ?: "",
                                fontSize = 15.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                color = colorResource(R.color.black),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { select(pageIdx, artIdx) }
                                    .padding(start = 32.dp, end = 16.dp, top = 8.dp, bottom = 8.dp)
                            )
                        }
                        // One divider closes each page's block.
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    /**
     * changePage is sent only for another page, while changeArticle is always sent. For example,
     * on page 2, tapping article 3 of page 2 sends changeArticle(3) alone, while tapping page 4's
     * heading sends changePage(4) and then changeArticle(0).
     */
    private fun select(pageIdx: Int, artIdx: Int) {
        if (pageIdx != pagePosition) pageListener?.changePage(pageIdx)
        pageListener?.changeArticle(artIdx)
        // showsDialog tells the two presentations apart: as a dialog it dismisses itself, and as a
        // full-screen fragment it pops the parent manager's back stack.
        if (showsDialog) dismiss() else parentFragmentManager.popBackStack()
    }
}
