/*
 * The scroll view that holds the cover's top ("arco") ad. Its height is the SVHeight property,
 * which ObjectAnimator animates between the collapsed and expanded heights.
 */
package com.tallevel.noticiasplay.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class CustomScrollViewArco @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    fun getSVHeight(): Int = layoutParams?.height ?: height

    fun setSVHeight(height: Int) {
        val lp = layoutParams ?: return
        lp.height = height
        layoutParams = lp
    }
}
