/*
 * One-off events from the search view model to the screen: the results list reached its end.
 */
package com.tallevel.noticiasplay.search.presentation

sealed interface SearchEvent {
    data object LoadNextPage : SearchEvent
}
