/*
 * The plain top bar of the settings, contact and alert screens: a back button and a title on the
 * dark background of those screens.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.tallevel.noticiasplay.R

/**
 * TopAppBar is marked experimental in Material 3, so the opt-in is required to call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoreTopBar(
    title: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Title and back arrow are drawn in txt_primary_light on darkgray. A long title stays on one
    // line and ends in an ellipsis instead of wrapping.
    TopAppBar(
        title = {
            Text(
                text = title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                // The auto-mirrored arrow flips in right-to-left layouts. Screen readers read the
                // fixed Spanish description "Atrás", and the button does nothing but call
                // onNavigateBack.
                Icon(imageVector = Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Atrás")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = colorResource(R.color.darkgray),
            navigationIconContentColor = colorResource(R.color.txt_primary_light),
            titleContentColor = colorResource(R.color.txt_primary_light)
        ),
        modifier = modifier
    )
}
