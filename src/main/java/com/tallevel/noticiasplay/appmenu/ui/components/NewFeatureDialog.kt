/*
 * Shows a modal bottom sheet announcing a new main menu, with a centered title, a three-page
 * horizontal pager and a closing button. Each pager page renders NewFeatureDialogPage with the
 * same onOpenSettings callback. Swiping, tapping the scrim and pressing the button all route to
 * onDismiss, so the caller controls visibility.
 */
package com.tallevel.noticiasplay.appmenu.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewFeatureDialog(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit = {},
    state: SheetState = rememberModalBottomSheetState()
) {
    // The page count is fixed at three.
    val pagerState = rememberPagerState(
        pageCount = {3}
    )
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                text = "¡Nuevo menú principal!",
                fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp,
                textAlign = TextAlign.Center
            )
            HorizontalPager(
                state = pagerState,
            ) {
                // The page index is not passed, so every page receives only onOpenSettings.
                NewFeatureDialogPage(
                    onOpenSettings
                )
            }
            // The button calls onDismiss directly without hiding the sheet state first.
            Button(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            ) {
                Text("Probar")
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
fun NewFeatureDialogPreview() {
    // The no-op onDismiss means the sheet never closes in preview.
    NewFeatureDialog(onDismiss = {})
}
