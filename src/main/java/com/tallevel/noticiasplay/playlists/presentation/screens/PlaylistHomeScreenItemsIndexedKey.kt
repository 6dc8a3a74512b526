/*
 * Turns a key lambda over an index and an item into a key that needs only the index.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

class PlaylistHomeScreenItemsIndexedKey(private val key: Function2<Int, Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
   override fun invoke(p1: Int): Any {
      return key.invoke(p1, items[p1]);
   }
}
