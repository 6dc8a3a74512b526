/*
 * Coil transformation that crops an image to the centred square of its shorter side.
 */
package com.tallevel.noticiasplay.utilities

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

class CropSquareTransformation : Transformation {

    override val cacheKey: String = javaClass.name

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val side = minOf(input.width, input.height)
        val x = (input.width - side) / 2
        val y = (input.height - side) / 2
        return Bitmap.createBitmap(input, x, y, side, side)
    }

    override fun equals(other: Any?) = other is CropSquareTransformation

    override fun hashCode() = javaClass.hashCode()
}
