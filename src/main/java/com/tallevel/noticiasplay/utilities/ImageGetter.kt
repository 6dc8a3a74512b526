/*
 * Supplies the images of <img> tags in article HTML. Each image starts as an empty drawable that
 * Coil fills once the download ends, scaled to the given width while keeping its aspect ratio.
 */
package com.tallevel.noticiasplay.utilities

import android.app.Activity
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import coil.Coil
import coil.request.ImageRequest

class ImageGetter(private val activity: Activity, private val width: Int) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = HolderDrawable()
        if (source.isNullOrEmpty()) return holder
        val request = ImageRequest.Builder(activity)
            .data(source)
            .target { result ->
                val w = if (width > 0) width else result.intrinsicWidth
                val h = if (result.intrinsicWidth > 0) result.intrinsicHeight * w / result.intrinsicWidth else 0
                result.setBounds(0, 0, w, h)
                holder.setBounds(0, 0, w, h)
                holder.drawable = result
                holder.invalidateSelf()
            }
            .build()
        Coil.imageLoader(activity).enqueue(request)
        return holder
    }

    /** Draws the downloaded image once there is one. */
    private class HolderDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
