/*
 * Shows the advanced-search filters in a modal bottom sheet: two date rows, an Apply button,
 * category chips and, when present, publication chips. The composable holds no filter state of its
 * own. The caller passes in the dates and chip lists, and every tap goes back out through a
 * callback. The caller updates its state and recomposes with new values, which then drive both the
 * displayed selection and whether Apply is enabled.
 */
package com.tallevel.noticiasplay.search.presentation.components.advanced_search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.SecureFlagPolicy
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.models.CategoryChip

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedSearchBottomSheet(
    sheetState: SheetState,
    fromDate: String?,
    toDate: String?,
    categories: List<CategoryChip>,
    publications: List<CategoryChip>,
    onClickFromDate: () -> Unit,
    onClickToDate: () -> Unit,
    onSelectCategory: (CategoryChip) -> Unit,
    onSelectPublication: (CategoryChip) -> Unit,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The keys are compared by equality, so the flag is recomputed only when a list or date
    // differs from the previous composition. For example, one selected category gives true, while
    // no selected chips and only fromDate set gives false.
    val isApplyEnabled = remember(categories, publications, fromDate, toDate) {
        val hasCategorySelected = categories.any { it.isSelected }
        val hasPublicationSelected = publications.any { it.isSelected }
        // Both ends must be present, so a half-filled range alone never enables Apply.
        val hasDateRange = fromDate != null && toDate != null
        hasCategorySelected || hasPublicationSelected || hasDateRange
    }

    // Swiping the sheet away or tapping outside it calls onDismissRequest, which is the same
    // onDismiss that the header receives. SecureOff means the window does not set FLAG_SECURE, so
    // screenshots of the sheet stay possible.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier.fillMaxSize(),
        sheetState = sheetState,
        containerColor = colorResource(R.color.bkg_card_dark),
        contentColor = colorResource(R.color.white),
        properties = ModalBottomSheetProperties(
            securePolicy = SecureFlagPolicy.SecureOff,
            isFocusable = true,
            shouldDismissOnBackPress = true
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header gets the same enable flag and onApply as the lower button, so both apply
            // controls always agree.
            AdvancedSearchHeader(
                title = stringResource(R.string.fototienda_avanzada),
                btnText = stringResource(R.string.aplicar),
                btnEnable = isApplyEnabled,
                onDismiss = onDismiss,
                onApply = onApply
            )

            Spacer(Modifier.height(12.dp))

            // Only this inner column scrolls. The header above stays fixed while long chip lists
            // are scrolled.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Dates rows
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(colorResource(R.color.audio_player_list_container)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column {
                        // When fromDate is null, the row shows the null_date placeholder string
                        // instead of leaving the value empty. The tap is passed straight to
                        // onClickFromDate, and the chosen date comes back only through the
                        // caller's fromDate.
                        AdvancedSearchRow(
                            labelRes = R.color.white,
                            label = stringResource(R.string.busqueda_lyt_txt_entreel),
                            date = fromDate ?: stringResource(R.string.null_date),
                            iconRes = R.drawable.ic_calendar_range,
                            onClick = onClickFromDate
                        )

                        // This row mirrors the one above for the end of the range and reads toDate
                        // and onClickToDate.
                        AdvancedSearchRow(
                            labelRes = R.color.white,
                            label = stringResource(R.string.busqueda_lyt_txt_yel),
                            date = toDate ?: stringResource(R.string.null_date),
                            iconRes = R.drawable.ic_calendar_range,
                            onClick = onClickToDate
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))

                // Apply button
                Button(
                    onClick = onApply,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    enabled = isApplyEnabled,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        contentColor = colorResource(R.color.txt_primary_light),
                        disabledContentColor = colorResource(R.color.txt_disabled_light),
                        containerColor = colorResource(R.color.colorPrimary),
                        disabledContainerColor = colorResource(R.color.btn_disabled_color)
                    )
                ) {
                    // The label uses the same string as the header's button text, so both apply
                    // controls read alike.
                    Text(text = stringResource(R.string.aplicar))
                }

                Spacer(Modifier.height(8.dp))

                // Categories
                BoxOfChips(
                    viewData = categories,
                    onClick = { category -> onSelectCategory(category) }
                )

                Spacer(Modifier.height(16.dp))

                // Publications
                if (publications.isNotEmpty()) {
                    // Publications are drawn only when the list is non-empty, while categories are
                    // always drawn, even if that list is empty. Chip taps are forwarded unchanged,
                    // and the selection state comes back through the next publications list.
                    BoxOfChips(
                        subtitle = stringResource(R.string.search_by_publication),
                        viewData = publications,
                        onClick = { publication -> onSelectPublication(publication) }
                    )
                }
            }
        }
    }
}

/**
 * The preview builds 13 identical unselected chips from the range 0..12 and passes null dates.
 * Apply is therefore disabled, and the empty publications list hides that section.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
private fun AdvancedSearchBottomSheetPreview() {
    // An expanded standard sheet state lets the preview render the sheet open without needing a
    // rememberModalBottomSheetState.
    AdvancedSearchBottomSheet(
        sheetState = rememberStandardBottomSheetState(
            initialValue = SheetValue.Expanded,
            skipHiddenState = false
        ),
        fromDate = null,
        toDate = null,
        categories = (0..12).map { CategoryChip("Gente", "Gente", 115, false) },
        publications = emptyList(),
        onClickFromDate = {},
        onClickToDate = {},
        onSelectCategory = {},
        onSelectPublication = {},
        onDismiss = {},
        onApply = {}
    )
}
