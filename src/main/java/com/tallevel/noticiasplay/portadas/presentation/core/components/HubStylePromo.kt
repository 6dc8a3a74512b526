/*
 * Shows a hub-style promo ad in Compose by wrapping a classic Android ad view in AndroidView. The
 * ad's hub size is chosen from the column count (widthProporcion) and scaled to a target pixel
 * box. Separately, the full screen width divided by density gives the dimensions put into the ad
 * URL, which then becomes the promo URL. An AdConfig with adType 1 takes the nexus path and
 * everything else takes the legacy path. Each builder stacks a placeholder image under the ad view
 * in a RelativeLayout and removes the placeholder from the ad's load callback.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.components

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.core.presentation.util.findActivity
import com.tallevel.noticiasplay.utilities.Utils
import kotlin.math.roundToInt

/**
 * widthProporcion must not be zero, because every value other than 1 divides the screen width.
 * adConfig is changed in place on each recomposition before any view is built.
 */
@Composable
fun HubStylePromo(
    anuncio: Anuncio,
    widthProporcion: Int,
    nombreSeccion: String? = null,
    isTable: Boolean = false,
    adOpenExBrowser: Boolean = true,
    ligaUniversal: String? = null,
    wsArticulos: String? = null, // Opcional para legacy ads
    ignoreDomains: String? = null, // Opcional para legacy ads
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    
    val density = LocalDensity.current
    // The Activity may be null, so each builder passes "activity ?: context" to the ad SDK.
    val activity = context.findActivity()
    
    // Determinar el tamaño según la proporción (columnas)
    val size = when (widthProporcion) {
        // 2 columns use regularSize, 3 or 4 use bigSize, and 1, 5+ or any other count fall to
        // compactSize. A null hubInfo makes size null, and the height then becomes 0.
        2 -> anuncio.hubInfo?.regularSize
        3, 4 -> anuncio.hubInfo?.bigSize
        else -> anuncio.hubInfo?.compactSize
    }
    
    // Calculamos altura y ancho basados en la relación de aspecto del anuncio y el contenedor
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The screen width is converted from dp to pixels so that the target box and the View layout
    // params use the same unit.
    val screenWidthPx = with(density) { screenWidthDp.dp.roundToPx() }
    
    val targetWidth: Int
    val targetHeight: Int
    
    // For example, with a 1080 px screen and a 300x250 compactSize, targetWidth is 1080 and
    // targetHeight is 250/300*1080 = 900.
    if (widthProporcion == 1) {
        // Con proporción 1 usamos el ancho de pantalla.
        targetWidth = screenWidthPx
        // La altura se calcula proporcionalmente si tenemos las dimensiones del anuncio
        val currentSize = size
        // The width check avoids dividing by zero. A zero height gives the fixed-size builders a 0
        // px tall container, ad view and placeholder.
        targetHeight = if (currentSize != null && currentSize.width != 0) {
            ((currentSize.height.toFloat() / currentSize.width) * targetWidth).roundToInt()
        } else {
            0
        }
    } else {
        // En la columna: targetWidth es el ancho de la celda
        targetWidth = screenWidthPx / widthProporcion
        // La altura se calcula proporcionalmente si tenemos las dimensiones del anuncio
        val currentSize = size
        // For example, with 2 columns on 1080 px and a 300x600 regularSize, targetWidth is 540 and
        // targetHeight is 600/300*540 = 1080.
        targetHeight = if (currentSize != null && currentSize.width != 0) {
            ((currentSize.height.toFloat() / currentSize.width) * targetWidth).roundToInt()
        } else {
            0
        }
    }
    
    // densidad is the divisor that getItemHeight and getItemWidth use to turn pixel widths into
    // the units sent in the ad URL.
    val densidad = Screen.getDensidad(context).toDouble()
    val borderColor = anuncio.hubInfo?.borderColor
    
    // Altura por defecto del 66% del ancho si el anuncio no define altura
    val contextBasedWidth = Screen.getWidth(context)
    // Unlike the target box, this always reads compactSize and the full screen width, whatever
    // widthProporcion is. For example, with a 1080 width, density 3.0 and a 300x250 compactSize,
    // the result is 1080*250/300/3 = 300. With a height of 0 it is 712/3 = 237.
    val itemHeight = getItemHeight(anuncio, contextBasedWidth, (contextBasedWidth * 0.66).toInt(), densidad)
    // For example, 1080 / 3.0 gives 360, which is passed to processAdUrl with itemHeight.
    val itemWidth = getItemWidth(contextBasedWidth, densidad)
    
    // Procesar URL del anuncio con los parámetros de tamaño
    val processedUrl = Utils.processAdUrl(
        context,
        anuncio.url,
        itemWidth,
        itemHeight,
        nombreSeccion,
        null
    )

    // Procesar URL de promoción (clics)
    val urlPromo = Utils.processPromoUrl(context, processedUrl)
    
    // Configuración de anuncios tipo nexus (adType 1)
    val adConfig = anuncio.adConfig
    // The same check also decides the nexus branch below, so these settings only touch configs
    // that will actually be rendered by AdvertisementNexus.
    if (adConfig != null && adConfig.adType == 1) {
        if (adConfig.hasPlacements() && !isTable) {
             // The ad opens outside the app when adOpenExBrowser is set, or when the config's
             // browse-out flag equals 1.
             adConfig.setOpenExBrowser(adOpenExBrowser || adConfig.getAdBrowseOut() == 1)
             adConfig.setUseRandomDelay(true)
        }
    }

    // wrapContentSize lets the Box size itself to the ad view, which is centered inside it.
    Box(
        modifier = modifier
            .wrapContentSize(),
        contentAlignment = Alignment.Center
    ) {
        // DECISIÓN: Nexus vs Legacy
        key(anuncio, anuncio.url, targetWidth, targetHeight) {
        if (adConfig != null && adConfig.adType == 1) {
            // A single column gets a container of the exact target size. Multi-column cells use
            // the Fill builders, where the container and ad match the parent. The factory runs
            // again whenever the promo, its URL or the size changes, because the views are keyed
            // on them.
            if (widthProporcion == 1) {
                AndroidView(
                    factory = { ctx ->
                        nexusAdView(activity, context, adConfig, targetWidth, targetHeight, ctx)
                    }
                )
            } else {
                AndroidView(
                    factory = { ctx ->
                        nexusAdViewFill(activity, context, adConfig, targetWidth, targetHeight, ctx)
                    }
                )
            }
        } else {
            // This path is used when adConfig is null or adType is anything but 1. The
            // already-processed urlPromo is what gets loaded.
            if (widthProporcion == 1) {
                AndroidView(
                    factory = { ctx ->
                        legacyAdView(activity, context,  urlPromo, ignoreDomains, anuncio, ligaUniversal, wsArticulos, targetWidth, targetHeight, ctx)
                    }
                )
            } else {
                AndroidView(
                    factory = { ctx ->
                        legacyAdViewFill(activity, context,  urlPromo, ignoreDomains, anuncio, ligaUniversal, wsArticulos, targetWidth, targetHeight, ctx)
                    }
                )
            }
        }
        }
    }
}

/**
 * Builds a container of exactly targetWidth by targetHeight holding the dummy placeholder and a
 * nexus ad of the same size. When the ad loads, its listener removes the placeholder. On failure
 * only a log is written, so the placeholder stays visible. The Views are created with ctx, while
 * the ad SDK gets the Activity or falls back to context.
 */
private fun nexusAdView(
    activity: Activity?,
    context: Context,
    adConfig: AdConfig,
    targetWidth: Int,
    targetHeight: Int,
    ctx: Context
): RelativeLayout {
    Log.d("HubStylePromo", "Se construye anuncio tipo nexus")
        val frameLayout = RelativeLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
        }

        val thumb = ImageView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
            setImageResource(R.drawable.dummy)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        

        val nexusAdView = AdvertisementNexus.getInstance(activity ?: context, adConfig).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )

            // The listener captures frameLayout and thumb, so a later load callback removes the
            // placeholder from this same container.
            setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                override fun onAdLoaded(ad: AdvertisementNexus?) {
                    Log.d("HubStylePromo", "loadAppNexus Ad loaded!")
                    // Cuando el anuncio carga, quitamos la miniatura
                    frameLayout.removeView(thumb)
                }

                override fun onAdFailed() {
                    Log.d("HubStylePromo", "loadAppNexus Ad failed!")
                }
            })
        }

        // The placeholder is added first so the ad, added later, is drawn on top of it inside the
        // RelativeLayout.
        frameLayout.addView(thumb)
        frameLayout.addView(nexusAdView)
        return frameLayout
    }
/**
 * This is the same as nexusAdView, except that the container and ad view match the parent's size.
 * Only the placeholder keeps the computed targetWidth by targetHeight.
 */
private fun nexusAdViewFill(
    activity: Activity?,
    context: Context,
    adConfig: AdConfig,
    targetWidth: Int,
    targetHeight: Int,
    ctx: Context
): RelativeLayout {
    Log.d("HubStylePromo", "Se construye anuncio tipo nexus")
        val frameLayout = RelativeLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val thumb = ImageView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
            setImageResource(R.drawable.dummy)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        

        val nexusAdView = AdvertisementNexus.getInstance(activity ?: context, adConfig).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                override fun onAdLoaded(ad: AdvertisementNexus?) {
                    Log.d("HubStylePromo", "loadAppNexus Ad loaded!")
                    // Cuando el anuncio carga, quitamos la miniatura
                    frameLayout.removeView(thumb)
                }

                override fun onAdFailed() {
                    Log.d("HubStylePromo", "loadAppNexus Ad failed!")
                }
            })
        }

        frameLayout.addView(thumb)
        frameLayout.addView(nexusAdView)
        return frameLayout
    }

/**
 * Builds a fixed-size container with the placeholder and a legacy Advertisement loaded from
 * urlPromo. A null ignoreDomains, ligaUniversal or wsArticulos becomes an empty string before it
 * reaches the SDK and CustomWebViewClient. The placeholder is removed only in onADSuccess.
 * refreshView does nothing, so refreshes leave the layout as it is.
 */
private fun legacyAdView(
    activity: Activity?,
    context: Context,
    urlPromo: String,
    ignoreDomains: String?,
    anuncio: Anuncio,
    ligaUniversal: String?,
    wsArticulos: String?,
    targetWidth: Int,
    targetHeight: Int,
    ctx: Context
): RelativeLayout {
    Log.d("HubStylePromo", "Se construye anuncio tipo legacy")
        val frameLayout = RelativeLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
        }

        val thumb = ImageView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
            setImageResource(R.drawable.dummy)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Usar Advertisement.getInstance
        val adView = Advertisement.getInstance(
            activity ?: context, // Usamos la Activity si está disponible
            urlPromo,
            null,
            object : ADListener {
                override fun onADSuccess(advert: BaseAdvertisement) {
                    Log.d("HubStylePromo", "Ad success!")
                    // Cuando el anuncio carga, quitamos la miniatura
                    frameLayout.removeView(thumb)
                }
                // This is left empty, so a refresh neither re-adds nor resizes anything.
                override fun refreshView(advert: BaseAdvertisement) {}
            },
            ignoreDomains ?: "",
            anuncio.addData,
            CustomWebViewClient(context, ligaUniversal ?: "", wsArticulos ?: "")
        ).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
        }

        // Adding the placeholder before the ad keeps the ad drawn over it until onADSuccess
        // removes it.
        frameLayout.addView(thumb)
        frameLayout.addView(adView)
        
        return frameLayout
}
/**
 * This is the legacy counterpart of nexusAdViewFill. The container and ad fill the parent, and the
 * placeholder keeps the computed pixel size.
 */
private fun legacyAdViewFill(
    activity: Activity?,
    context: Context,
    urlPromo: String,
    ignoreDomains: String?,
    anuncio: Anuncio,
    ligaUniversal: String?,
    wsArticulos: String?,
    targetWidth: Int,
    targetHeight: Int,
    ctx: Context
): RelativeLayout {
    Log.d("HubStylePromo", "Se construye anuncio tipo legacy")
        val frameLayout = RelativeLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val thumb = ImageView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                targetWidth,
                targetHeight
            )
            setImageResource(R.drawable.dummy)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Usar Advertisement.getInstance
        val adView = Advertisement.getInstance(
            activity ?: context, // Usamos la Activity si está disponible
            urlPromo,
            null,
            object : ADListener {
                override fun onADSuccess(advert: BaseAdvertisement) {
                    Log.d("HubStylePromo", "Ad success!")
                    // Cuando el anuncio carga, quitamos la miniatura
                    frameLayout.removeView(thumb)
                }
                override fun refreshView(advert: BaseAdvertisement) {}
            },
            ignoreDomains ?: "",
            anuncio.addData,
            CustomWebViewClient(context, ligaUniversal ?: "", wsArticulos ?: "")
        ).apply {
            // Filling the parent lets the ad follow the cell size set by Compose rather than the
            // computed height.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        frameLayout.addView(thumb)
        frameLayout.addView(adView)
        
        return frameLayout
}
/**
 * The !! operators throw when hubInfo, compactSize, height or width is null. That lands in the
 * catch block, and the result is 0. A height of 0 falls back to the passed default. A zero width
 * with a nonzero height divides to infinity, which toInt turns into Int.MAX_VALUE.
 */
private fun getItemHeight(ad: Anuncio, itemWidth: Int, itemHeight: Int, density: Double): Int {
    return try {
        // This log already dereferences height with !!, so a missing compact height fails here
        // before any math runs.
        Log.i("HubStylePromo", "Advertisement cell width:${ad.hubInfo?.compactSize?.width}|cell height:${ad.hubInfo?.compactSize?.height!!}|Density:$density")
        val height = if (ad.hubInfo?.compactSize?.height!! == 0) {
            itemHeight.toDouble()
        } else {
            (itemWidth * (ad.hubInfo?.compactSize?.height!!.toDouble() / ad.hubInfo?.compactSize?.width!!))
        }
        (height * 1.0 / density).toInt()
    } catch (e: Exception){
        Log.e("HubStylePromo", "Advertisement getItemHeight() error $e")
        0
    }
}

/**
 * This divides the pixel width by density and truncates toward zero. For example, 1080 / 2.625 =
 * 411.4 gives 411.
 */
private fun getItemWidth(itemWidth: Int, density: Double): Int {
    return (itemWidth * 1.0 / density).toInt()
}
