/*
 * A search behaviour rule from the configuration: for the element type element, the comportamiento
 * value sent normally (defaultValue) and when the search is broadened (broadValue).
 */
package com.tallevel.noticiasplay.search.domain

data class Behaviour(
    val element: Int,
    val defaultValue: Int,
    val broadValue: Int,
    val name: String
)
