/*
 * Gives every index the content type null, but an index outside items still throws.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

class FavoriteSectionItemsIndexedContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // Only checks the index; items carry no content type
        items[p1]
        return null

    }
}
