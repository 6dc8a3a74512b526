/*
 * Stand-in for the maker's grdroid library (not published): an item placed at a position inside
 * an article's text (embeds, ads), ordered by index.
 */
package com.tallevel.grdroid.objects

interface Indexable {
    var index: Int
    var position: Int
}
