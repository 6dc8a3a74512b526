/*
 * Stand-in for the maker's grdroid library (not published): one recommended article, with the
 * hit to send when it is clicked.
 */
package com.tallevel.grdroid.widgets_personalize

data class Item(
    val articleid: String,
    val title: String? = null,
    val recommendationId: String? = null,
    val hitClick: String? = null,
    val hitClickMethod: String = "get"
)
