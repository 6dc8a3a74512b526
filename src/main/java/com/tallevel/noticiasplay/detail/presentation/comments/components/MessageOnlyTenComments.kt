/*
 * Shows a fixed notice card in the comments area: a white, rounded, elevated card with a bordered
 * edge around one medium-weight text from string resources. It holds no state and takes no
 * callbacks. The caller's modifier only gets 12dp outer padding added, and all colors and the font
 * size come from app resources.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

/**
 * The passed modifier is extended, not replaced, so the caller's sizing or alignment stays and the
 * 12dp padding is applied after it.
 */
@Composable
fun MessageOnlyTenComments(modifier: Modifier = Modifier) {

    // The inner text reads a dimension resource in dp and reuses its raw number as sp. For
    // example, 16dp becomes 16sp, so the size follows the user's font scale.
    Card(
        modifier = modifier
            .padding(12.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(id = R.color.white),
            contentColor = colorResource(id = R.color.colorAccent)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = BorderStroke(2.dp, colorResource(R.color.higlighter)),
        content =
            {
                Text(
                    modifier = Modifier.padding(24.dp),
                    text = stringResource(R.string.solo_se_muestran_los_ultimos_10_comentarios),
                    color = colorResource(R.color.colorFont),
                    textAlign = TextAlign.Start,
                    fontSize = dimensionResource(R.dimen.fuente_general_p).value.sp,
                    fontWeight = FontWeight.Medium
                )
            }
    )
}

@Preview(showBackground = true)
@Composable
private fun MessageOnlyTenCommentsPreview() {
    MessageOnlyTenComments()
}
