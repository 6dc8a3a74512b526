/*
 * Orders an article's includes by their position in the text.
 */
package com.tallevel.noticiasplay.utilities

import com.tallevel.grdroid.objects.Indexable

class IncludesComparator : Comparator<Indexable> {
    override fun compare(a: Indexable, b: Indexable): Int = a.index.compareTo(b.index)
}
