/*
 * Returns null as the content type for every index, so all items share one type.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

class PlaylistHomeScreenItemsIndexedContentType(private val items: List<Any?>) : Function1<Int, Any?> {
   override fun invoke(p1: Int): Any? {
      // Only checks the index; items carry no content type
      items[p1];
      return null;
   }
}
