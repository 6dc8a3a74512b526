/*
 * Coil transformation that blurs an image: it scales the image down by `sampling`, runs a box blur
 * of the given radius three times (close to a Gaussian blur) and scales it back up.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

class BlurTransformation @JvmOverloads constructor(
    private val context: Context,
    private val radius: Int = 10,
    private val sampling: Int = 4
) : Transformation {

    /**
     * Because radius and sampling are part of the key, blurs with different settings never share a
     * cached result. equals and hashCode compare the same two fields.
     */
    override val cacheKey: String = "${javaClass.name}-$radius-$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // coerceAtLeast(1) keeps tiny images valid. A 3px-wide input with sampling 4 would
        // otherwise give a width of 0.
        val w = (input.width / sampling).coerceAtLeast(1)
        val h = (input.height / sampling).coerceAtLeast(1)
        // Copying to a mutable ARGB_8888 bitmap makes getPixels and setPixels work on packed ARGB
        // ints, whatever the input's config was.
        val small = Bitmap.createScaledBitmap(input, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(3) {
            boxBlur(pixels, w, h, horizontal = true)
            boxBlur(pixels, w, h, horizontal = false)
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h)
        return Bitmap.createScaledBitmap(small, input.width, input.height, true)
    }

    /**
     * Averages each channel over a window of 2r+1 pixels, cut short at the edges. r is the radius
     * scaled to the small bitmap: radius 10 with sampling 4 gives r = 2, a 5-pixel window. Each
     * row or column is first copied into line, so every average reads values from before this
     * pass.
     */
    private fun boxBlur(pixels: IntArray, w: Int, h: Int, horizontal: Boolean) {
        val r = (radius / sampling).coerceAtLeast(1)
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[if (horizontal) l * w + i else i * w + l]
            for (i in 0 until length) {
                var a = 0; var rr = 0; var g = 0; var b = 0; var n = 0
                for (k in (i - r).coerceAtLeast(0)..(i + r).coerceAtMost(length - 1)) {
                    val c = line[k]
                    // ushr for alpha avoids sign extension, which would turn an alpha of 255
                    // negative.
                    a += c ushr 24; rr += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF; n++
                }
                pixels[if (horizontal) l * w + i else i * w + l] =
                    ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    override fun equals(other: Any?) =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode() = 31 * radius + sampling
}
