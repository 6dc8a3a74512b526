/*
 * Helpers for loading images with Coil. One builds a transformed URL, loads it into the ImageView
 * and hands the result to a callback. The other wraps an SVG URL in a request that uses SVG
 * decoding and memory caching.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target

import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.MyApplicationContext

/**
 * Para cargar imagenes usando alguna transformación
 * @param url url de la imagen
 * @param imageTransformer nombre de la transformación
 * @param width ancho
 * @param height alto
 * @param onDrawable callback que devuelve la imagen cargada
 * @return el [Disposable] de la petición
 */
fun ImageView.loadImageTransformed(
    url: String?,
    imageTransformer: String?,
    width: Int,
    height: Int,
    onDrawable: (Drawable) -> Unit = {}
): Disposable {

    // The URL is rewritten from the transformer name and requested width and height before
    // loading.
    val transformedURL = Utilities.getTransformedURL(context, url, imageTransformer, width, height)
    val request = ImageRequest.Builder(context)
        .data(transformedURL)
        .target(object : Target {
            // Start and error are ignored, so on failure the view keeps its current drawable and
            // onDrawable is not called.
            override fun onStart(placeholder: Drawable?) = Unit
            override fun onError(error: Drawable?) = Unit
            override fun onSuccess(result: Drawable) {
                // The view is updated before the callback, so onDrawable sees the image already
                // shown.
                setImageDrawable(result)
                onDrawable(result)
            }
        })
        .build()

    return try {
        // The cast needs the application context to be MyApplicationContext; if it or the shared
        // loader throws, the fallback below runs.
        Coil.imageLoader(context.applicationContext as MyApplicationContext).enqueue(request)
    } catch (e: Exception) {
        // The fallback builds a new loader on every call, with no memory cache and the client from
        // HttpClient, and its Disposable is returned.
        ImageLoader.Builder(context)
            .memoryCache(null)
            .okHttpClient { HttpClient().client }
            .build()
            .enqueue(request)
    }
}

/**
 * Extensión para crear un [ImageRequest] de una url svg
 * @receiver url de la imagen a cargar
 * @param context contexto para construir la petición
 * @return [ImageRequest]
 */
fun String.loadSvg(context: Context) =
    ImageRequest.Builder(context)
        .data(this)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .decoderFactory { result, options, _ ->
            SvgDecoder(result.source, options)
        }
        .build()
