/*
 * One sort choice of the search screen, with its icon; isSelected is changed in place by the view
 * model.
 */
package com.tallevel.noticiasplay.search.presentation.models

import androidx.annotation.DrawableRes

data class SortOption(
    val name: String,
    @DrawableRes val icon: Int,
    var isSelected: Boolean
)
