/*
 * The radio screen: the station's picture and name, the programme on air, the listening text and
 * a play button that starts the stream.
 */
package com.tallevel.noticiasplay.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.radio.presentation.RadioState

/**
 * RadioScreen keeps no state of its own. It draws whatever RadioState it is given and passes the
 * play tap to onPlayClick, so the texts and the button change only when the caller supplies a new
 * state.
 */
@Composable
fun RadioScreen(state: RadioState, onPlayClick: () -> Unit) {
    // All children sit in one column, centred both ways, inside the system bar insets and a
    // further 24 dp margin, so on a tall screen the content sits in the middle instead of starting
    // at the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Coil loads imageUrl asynchronously into a fixed 160 dp square, with no placeholder or
        // error image given, so the square stays empty until a picture arrives.
        AsyncImage(
            model = state.radioAudio.imageUrl,
            contentDescription = null,
            modifier = Modifier.size(160.dp)
        )
        // The station name and the programme line below it both come from radioAudio.
        Text(
            text = state.radioAudio.mainText,
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = state.radioAudio.titleText,
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.bodyLarge
        )
        // Unlike the two texts above, radioText is read from the state itself, not from
        // radioAudio, and is set 16 dp below them.
        Text(
            text = state.radioText,
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 16.dp)
        )
        // The play button is composed only while nothing is playing; once isPlaying becomes true
        // it leaves the composition, and this screen draws no control in its place.
        if (!state.isPlaying) {
            IconButton(onClick = onPlayClick, modifier = Modifier.size(72.dp)) {
                // The 56 dp icon sits inside a 72 dp button, so the tap area is larger than the
                // drawn icon.
                Icon(
                    painter = painterResource(R.drawable.ic_play),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp)
                )
            }
        }
    }
}
