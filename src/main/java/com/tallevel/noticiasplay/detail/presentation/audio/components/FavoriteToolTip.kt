package com.tallevel.noticiasplay.detail.presentation.audio.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState

/**
 * The listen button of an article with audio. Once the player is open it shows whether the opinion
 * columnist is a favourite; the first time it carries a hint that goes away when tapped.
 */
@Composable
fun FavoriteToolTip(
    iconState: AudioIconState,
    showTooltip: Boolean,
    alpha: Float,
    onClick: () -> Unit,
    onDismissTooltip: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (iconState == AudioIconState.INVISIBLE) return
    val icon = when (iconState) {
        AudioIconState.FAVORITE -> R.drawable.ic_favorite
        AudioIconState.NOT_FAVORITE -> R.drawable.ic_favorite_border
        else -> R.drawable.ic_escuchar
    }
    Box(modifier = modifier.alpha(alpha)) {
        IconButton(onClick = {
            if (showTooltip) onDismissTooltip()
            onClick()
        }) {
            Icon(painter = painterResource(icon), contentDescription = null)
        }
        if (showTooltip) {
            Text(text = stringResource(R.string.detail_listen_tooltip), modifier = Modifier.padding(start = 40.dp))
        }
    }
}
