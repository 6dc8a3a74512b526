/*
 * Fills a card's column with one element of a group: an optional icon above a single centred line
 * of its text. A positive numeric idicon selects a drawable, tinted with the accent colour.
 * Otherwise a non-blank icon string is handed to loadSvg, and Coil loads the result
 * asynchronously.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.appmenu.data.Grupo
import com.tallevel.noticiasplay.utilities.loadSvg

internal class ElementContent(
    private val group: Grupo,
    private val index: Int,
    private val context: Context
) {
    @Composable
    fun ColumnScope.Content() {

        val elemento = group.elementos[index]
        // Non-numeric, zero or negative ids become null. For example, "12" gives 12, but "0" or
        // "abc" fall through to the icon string.
        val iconId = elemento.idicon?.toIntOrNull()?.takeIf { it > 0 }
        val elementIcon = elemento.icon

        if (iconId != null) {
            val drawableResource = drawables[iconId]
            // A valid id with no entry in drawables shows no image. The icon string is not tried
            // as a fallback in that case.
            if (drawableResource != null) {
                // Both image branches use weight 1, so the picture fills the height that the text
                // below it leaves.
                Image(
                    painter = painterResource(drawableResource),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(colorResource(R.color.colorAccent))
                )
            }
        } else if (!elementIcon.isNullOrBlank()) {
            AsyncImage(
                model = elementIcon.loadSvg(context),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(8.dp)
            )
        }

        Text(
            text = elemento.text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
