/*
 * Builds a search row for a Compose screen: a rounded outlined text field with an optional
 * pill-shaped button beside it. The caller owns the query text and whether the button shows, and
 * passes them in. SearchBar only hands its callbacks down to SearchOutlinedTextField and
 * AdvancedSearchButton. The text field keeps its own focus state so it can hide its label while
 * focused. Both children animate their accent color from the same color resource, so changing that
 * resource recolors the field outline and the button together.
 */
package com.tallevel.noticiasplay.search.presentation.components.search_container

import androidx.annotation.ColorRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ripple
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.animation.animateColorAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R
import java.util.Locale

/**
 * Stateless: the field always shows searchQuery, so the caller must feed each onChangeSearchQuery
 * value back into searchQuery or typed text will not appear.
 */
@Composable
fun SearchBar(
    label: String,
    @ColorRes buttonColorRes: Int,
    searchQuery: String,
    isAdvancedSearchEnabled: Boolean,
    onChangeSearchQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onClickAdvancedSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bottom alignment keeps the button level with the lower edge of the text field.
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // weight(1f) gives the field all the width the button leaves free, so when the button is
        // hidden the field spans the whole row.
        SearchOutlinedTextField(
            value = searchQuery,
            label = label,
            colorRes = buttonColorRes,
            onValueChange = onChangeSearchQuery,
            onSearch = onSearch,
            modifier = Modifier.weight(1f)
        )
        // The same flag drives both visibility and enabled. While shown, the button is always
        // enabled. During the exit animation the flag is already false, so the button fades out in
        // its half-alpha disabled style.
        AnimatedVisibility(
            visible = isAdvancedSearchEnabled
        ) {
            AdvancedSearchButton(
                enabled = isAdvancedSearchEnabled,
                colorRes = buttonColorRes,
                onClick = onClickAdvancedSearch,
                modifier = Modifier.padding(
                    start = 8.dp
                )
            )
        }

    }
}

@Composable
fun SearchOutlinedTextField(
    value : String,
    label: String,
    @ColorRes colorRes: Int,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Tracks whether the last entered query was blank
    var isQueryBlank by remember { mutableStateOf(false) }
    // Mirrors the field's focus state through onFocusChanged below, and is used only to decide
    // whether the label is drawn.
    var isFocused by remember {
        mutableStateOf(false)
    }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Animating toward the resolved resource color makes a new colorRes blend into the outline
    // instead of switching at once.
    val animatedColor by animateColorAsState(
        targetValue = colorResource(colorRes),
        label = "SearchBarColorAnimation"
    )
    val textStyle = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal
    )
    // Every edit is passed up unchanged, and the field redraws only when the caller sends back a
    // new value.
    OutlinedTextField(
        value = value,
        onValueChange = {
            onValueChange(it)
            isQueryBlank = it.isBlank()
        },
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Runs on every focus change, so isFocused becomes true on focus and false again
                // when focus leaves.
                isFocused = it.isFocused
            }
            .focusRequester(focusRequester),
        textStyle = textStyle,
        label = {
            if (!isFocused) {
                // Drawn only while unfocused. Once the field gains focus the label slot is empty,
                // even if the field already holds text.
                Text(
                    text = label,
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(R.color.grey),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        },
        leadingIcon = {
            IconButton(onClick = onSearch) {
                // Tapping the search icon calls the same onSearch as the keyboard's Search action,
                // so both trigger the same search.
                Icon(
                    painter = painterResource(R.drawable.ic_search),
                    contentDescription = "Search Back Button"
                )
            }
        },
        trailingIcon = {
            if (value.isNotEmpty())
                IconButton(
                    onClick = {
                        onValueChange("")
                        keyboardController?.show()
                    }
                ) {
                    // Shown only for non-empty text. Clearing calls onValueChange("") directly
                    // rather than going through the field's wrapper lambda, so the blank flag
                    // keeps its last value. It then asks for the soft keyboard, which does nothing
                    // if no keyboard controller is available.
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = "Clear Icon"
                    )
                }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Search
        ),
        keyboardActions = KeyboardActions(
            onSearch = { onSearch() }
        ),
        shape = RoundedCornerShape(32.dp),
        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = animatedColor,
            unfocusedIndicatorColor = animatedColor,
            focusedContainerColor = colorResource(R.color.black),
            unfocusedContainerColor = colorResource(R.color.black),
            unfocusedLabelColor = colorResource(R.color.grey),
            focusedLabelColor = colorResource(R.color.grey),
            focusedTrailingIconColor = Color.Gray,
        )
    )
}

@Composable
fun AdvancedSearchButton(
    enabled: Boolean,
    @ColorRes colorRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // Gives the outline and the label a shared animated color, so a new colorRes fades in on both.
    val animatedColor by animateColorAsState(
        targetValue = colorResource(colorRes),
        label = "advancedSearchButtonColorAnimation"
    )

    // A disabled button keeps the same hue at half alpha, for example a solid accent outline
    // becomes 50 percent transparent.
    val animatedOutlineColor = if (enabled) animatedColor else animatedColor.copy(alpha = .5f)
    // Remembered so press and ripple state survive recomposition instead of resetting each frame.
    val interactionSource = remember { MutableInteractionSource() }
    // clip comes first so the ripple from clickable stays inside the pill. RoundedCornerShape(50)
    // means 50 percent corners, which gives fully rounded ends at any size. Passing enabled to
    // clickable blocks taps while the button is disabled.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .border(1.25.dp, animatedOutlineColor, RoundedCornerShape(50))
            .background(colorResource(R.color.transparent))
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    bounded = true,
                    color = colorResource(colorRes)
                ),
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Locale.ROOT makes the uppercasing independent of the device language, so locale-specific
        // case rules cannot change the letters.
        Text(
            text = stringResource(R.string.fototienda_avanzada).uppercase(Locale.ROOT),
            modifier = Modifier
                .padding(vertical = 19.5.dp)
                .padding(horizontal = 24.dp),
            color = if (enabled) animatedColor else animatedColor.copy(alpha = .5f),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Shows the bar with an empty query and the advanced button hidden, with callbacks that do
 * nothing, so only the text field appears.
 */
@Composable
fun SearchBarPreview() {
    // The hint is read from resources, so it follows the app's current language.
    val hint = stringResource(R.string.fototienda_hint)
    SearchBar(
        label = hint,
        buttonColorRes = R.color.colorPrimary,
        searchQuery = "",
        isAdvancedSearchEnabled = false,
        onChangeSearchQuery = {},
        onSearch = {},
        onClickAdvancedSearch = {}

    )
}
