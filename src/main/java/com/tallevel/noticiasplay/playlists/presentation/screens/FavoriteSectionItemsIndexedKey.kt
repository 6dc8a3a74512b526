/*
 * Adapts a key lambda that takes an index and an item into a key function that takes only the
 * index.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

class FavoriteSectionItemsIndexedKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return this.key.invoke(p1, items[p1])
    }

}
