/*
 * What the results area of the search screen shows: the suggestions (empty query), the loading
 * animation, the no-results box or the chips and results.
 */
package com.tallevel.noticiasplay.search.presentation

enum class SearchMainContent {
    SUGGESTIONS,
    LOADING,
    NO_RESULTS,
    RESULTS
}
