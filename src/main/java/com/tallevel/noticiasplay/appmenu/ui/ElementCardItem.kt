/*
 * Wraps one group element in a clickable card for a lazy grid. The card is 1.5 times as wide as it
 * is tall, and ElementContent draws its inside.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.content.Context
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.appmenu.data.Elemento
import com.tallevel.noticiasplay.appmenu.data.Grupo

internal class ElementCardItem(
    private val onItemClick: (Elemento) -> Unit,
    private val group: Grupo,
    private val context: Context,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        Card(
            onClick = { onItemClick(group.elementos[index]) },
            modifier = Modifier
                .aspectRatio(1.5f)
                .padding(8.dp)
        ) {
            with(ElementContent(group, index, context = context)) { Content() }
        }
    }
}
