/*
 * Builds the top of an article detail screen: a paged image viewer with a thumbnail rail, and the
 * containers that hold in-article ads. setupPrime sizes the image area from the screen size and
 * the layout fields below. It then sets up the pager and the rail so that tapping a thumbnail
 * moves the pager. buildAdvertisement returns a RelativeLayout holding either a Nexus ad or a
 * legacy web ad. Each ad type resizes its container in its own refreshView callback, using
 * adPaddingTop and adPaddingBottom.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.ads.Placement
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.PrimePagerAdapter
import com.tallevel.noticiasplay.adapters.SimpleThumbAdapter
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {
    
    /**
     * Passed as the section name to Utils.processAdUrl when building ad URLs. The legacy ad branch
     * declares a local of the same name, so this field is not what reaches the web view client
     * there.
     */
    internal var nombreSeccion: String? = null

    /**
     * Assigned in setupPrime with a PrimeImageListener built for the current article and its image
     * list.
     */
    private var ipListener: PrimePagerAdapter.ImagePagerListener? = null


    /**
     * Both lateinit views are assigned at the start of setupPrime; reading them before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var txtCountPrime: TextView
    private lateinit var recyclerPrime: RecyclerView

    /**
     * Decides where the rail sits: beside the image and scrolling vertically when true, below the
     * image and scrolling horizontally when false.
     */
    private var isLandscape: Boolean = false
    /**
     * Set to true when there is more than one image; controls whether the "1/n" counter is shown.
     */
    private var primeChevronVisible: Boolean = false
    /**
     * Set to true at three or more images; controls whether the thumbnail rail is shown and
     * whether its size is taken out of the image area.
     */
    private var primeRielVisible: Boolean = false
    /**
     * Index the pager jumps to, without animation, each time setupPrime runs.
     */
    private var pagerImagePosition: Int = 0
    /**
     * Pixels reserved for the title; subtracted from screen height to get the largest image
     * height.
     */
    private var titleProportion: Int = 0
    /**
     * The rail width is this divided by 2.5, so 1080 gives a 432 px wide, 285 px tall thumbnail
     * rail.
     */
    private var scrMinSide: Int = 0
    /**
     * Subtracted from the 600 dp cap on ad width in buildAdvertisement.
     */
    private var mainMarginSize: Int = 0
    /**
     * Both paddings are added to the Nexus container height; the legacy ad applies them as
     * vertical padding only once it has a height.
     */
    internal var adPaddingBottom: Int = 0
    internal var adPaddingTop: Int = 0
    /**
     * When present, it receives the image and title widths in landscape when the rail is shown.
     */
    private var ccl: CustomCoordinatorLayout? = null


    // Sets up the prime image pager and its thumbnail rail, or hides the container when there are no images
    private fun setupPrime(v: View, articulo: ArticuloBase) {

        val context = v.context

        // Only Articulo and ArticuloOpinion carry images; any other article type gets null, which
        // leads to the collapsed-container branch.
        val prime: List<MediaElement>? =
            when (articulo) {
                is Articulo -> (articulo as Articulo).getPrime()
                is ArticuloOpinion -> (articulo as ArticuloOpinion).getPrime()
                else -> null
            }

        txtCountPrime = v.findViewById(R.id.prime_txt_count)
        recyclerPrime = v.findViewById(R.id.prime_recycler)
        val pagerPrime: ViewPager2? = v.findViewById(R.id.prime_pager)
        val mainContainer: ViewGroup? = v.findViewById(R.id.prime_main_container)
        val imageContainer: ViewGroup = v.findViewById(R.id.prime_image_container)
        val thumbContainer: ViewGroup = v.findViewById(R.id.prime_thumb_container)

        val heightScr = Screen.getHeight(context)
        var width = Screen.getWidth(context)

        // Height available below the title
        val maxHeight = heightScr - titleProportion

        // Takes the smaller screen side. For example, portrait 1080x2160 with titleProportion 600
        // gives maxHeight 1560 and height 1080, so the image is a 1080 square. Landscape 2160x1080
        // with titleProportion 300 gives maxHeight 780, so height is clamped to 780 and width
        // stays 2160.
        var height = width.coerceAtMost(Screen.getHeight(context))


        if (height > maxHeight) {
            height = maxHeight
        }

        if (isLandscape) {
            width = Screen.getWidth(context)
        } else {
            width = height
        }

        // The branch taken when the article has at least one image.
        if (!Utilities.isNullorEmptyList(prime)){

            if (articulo is ArticuloOpinion) {
                v.findViewById<View>(R.id.view_prime).visibility = View.VISIBLE
            }

            val rielWidth = (scrMinSide / 2.5).toInt()
            val rielHeight = (rielWidth * 0.66f).toInt()

            // A 4 dp gap converted to pixels, kept between the image and the rail.
            val espacio = (4 * Screen.getDensidad(context)).toInt()
            // Only the first image's orientation decides whether the image area takes the full
            // available height.
            val isVertical = prime!![0].isImgVertical
            primeChevronVisible = prime.size > 1

            primeRielVisible = prime.size >= 3

            txtCountPrime.text = "1/" + prime.size

            // In landscape the rail sits beside the image, so its width and the gap come out of
            // the image width.
            if (primeRielVisible && isLandscape) {
                width -= rielWidth + espacio
            }

            if (isVertical) {
                // A vertical first image uses all of maxHeight. In portrait with a rail, the rail
                // height is taken off because the rail stacks below the image.
                height = maxHeight - if (primeRielVisible && !isLandscape) rielHeight else 0
            }

            imageContainer.layoutParams.width =
                if (isLandscape && !primeRielVisible) ViewGroup.LayoutParams.WRAP_CONTENT else width
            imageContainer.layoutParams.height = height

            // The pager is optional in the layout; without it neither adapter is set and the
            // counter keeps its layout visibility.
            if (pagerPrime != null) {

                ipListener = PrimeImageListener(articulo, this, context, prime)
                pagerPrime.adapter = PrimePagerAdapter(
                    this, context, prime, width, height
                )
                // The pager does not save or restore its own state; its position comes from
                // pagerImagePosition on the next line instead.
                pagerPrime.isSaveEnabled = false

                pagerPrime.setCurrentItem(pagerImagePosition, false)
                pagerPrime.visibility = View.VISIBLE
                recyclerPrime.adapter = SimpleThumbAdapter(
                    prime,
                    rielWidth,
                    rielHeight,
                    { position ->
                        val localView = view
                        if (localView != null) {
                            (localView.findViewById<View>(R.id.prime_pager) as ViewPager2)
                                .setCurrentItem(position)
                        }
                    },
                    context,
                    isLandscape
                )
                recyclerPrime.layoutManager = LinearLayoutManager(
                    context, if (isLandscape) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false
                )
                recyclerPrime.isHorizontalFadingEdgeEnabled = true
                recyclerPrime.visibility = if (primeRielVisible) View.VISIBLE else View.GONE
                recyclerPrime.layoutParams.width =
                    if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                recyclerPrime.layoutParams.height =
                    if (isLandscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                recyclerPrime.addOnItemTouchListener(PrimeTouchListener())
                // In landscape the thumbnail column matches the image height, so both line up side
                // by side.
                if (isLandscape) {
                    thumbContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    thumbContainer.layoutParams.height = height
                }
                txtCountPrime.visibility = if (primeChevronVisible) View.VISIBLE else View.GONE


            }

            if (isLandscape && primeRielVisible) {
                // titleWidth adds back the rail width and gap, so it equals the full screen width
                // while the image gets the remainder.
                val imageWidth = Screen.getWidth(context) - rielWidth - espacio
                val titleWidth = imageWidth + rielWidth + espacio
                val cclL = ccl
                if (cclL != null) {
                    ccl!!.setup(imageWidth, titleWidth)
                }
            }
        } else{
            if (mainContainer != null) {
                // INVISIBLE keeps the container in the layout, and its height is set to the action
                // bar size so content below still leaves room for the bar.
                mainContainer.visibility = View.INVISIBLE
                mainContainer.layoutParams.height =
                    context.applicationContext.resources.getDimension(R.dimen.actionbar_size).toInt()
                if (articulo is ArticuloOpinion) {
                    v.findViewById<View>(R.id.view_prime).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Returns a container that is always non-null. For a Nexus ad without placements it stays
     * empty, apart from the indicator attached at the end.
     */
    private fun buildAdvertisement(c: Context, adConfig: AdConfig, categoria: String):RelativeLayout {

        // Ad width is capped at 600 dp minus the margin. At density 3 with a 96 px margin, the cap
        // is 1704, so a 1080 px screen gives 1080; 360 dp is then passed to processAdUrl.
        val width = Math.min(
            (600 * Screen.getDensidad(c)).toInt() - mainMarginSize,
            Screen.getWidth(c)
        )

        val u = Utils.processAdUrl(c, adConfig.url, (width / Screen.getDensidad(c)).toInt(), 0,
            nombreSeccion , categoria)

        val dm =  Utils.getDataManager(c);

        val adc = dm.getAdConfig(adConfig.arrNexusIndex, u, adConfig.adType, adConfig.adBrowseOut, 0)

        Log.i("DetailFragment", "AdType: " + adc.adType + " | position: " + adc.posicion + "  | adBrowseOut: " + adc.adBrowseOut)
        // The config's position is overwritten after logging, so every ad built here uses the
        // in-article position.
        adc.posicion = Config.AD_ARTICULO_INCLUDE

        val layout = RelativeLayout(c)
        // LinearLayout parameters with horizontal gravity centre this container inside a
        // LinearLayout parent.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        layout.layoutParams = lp

        // adType 1 takes the Nexus path; any other value takes the legacy web-ad path.
        if (adc.adType == 1) {
            Log.i("DetailFragment", "Advertisement TYPE_NEXUS")

            Log.d("DetailFragment", "DetailFragment adc.adBrowseOut : " + adc.adBrowseOut + " | AD_OPEN_EX_BROWSER:" + dm.getConfig(Config.AD_OPEN_EX_BROWSER))


            if (adc.hasPlacements()) {
                // The external browser is used if either the global config value is "1" or this
                // ad's own flag is 1.
                val canOpenBrowserEx = "1" == dm.getConfig(Config.AD_OPEN_EX_BROWSER) || 1 == adc.adBrowseOut
                adc.setOpenExBrowser(canOpenBrowserEx)


                val adn : AdvertisementNexus = AdvertisementNexus.getInstance(c, adc)
                adn.tag = "adnexus"


                adn.setAdvertisementListener (object : AdvertisementNexus.AdvertisementListener {
                    override fun onADSuccess(advertisement: BaseAdvertisement) {
                    }

                    override fun refreshView(advertisement: BaseAdvertisement) {
                        // Sizes come from the capped width captured from buildAdvertisement.
                        // Resizing happens only when the ad card reports a format id.
                        val adWidth = adn.getAdWidth(width)
                        val adHeight = adn.getAdHeight(adWidth)

                        val h = (adn as AdvertisementNexus).adCard?.adFormatID
                        if (h != null) {

                            if (adHeight > 0) {
                                advertisement.getView()?.let { adnView ->
                                    adnView.layoutParams?.let { localAdd ->
                                        localAdd.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                    }
                                }
                            }
                            advertisement.setDimens (adWidth, adHeight)


                            advertisement.getView().layoutParams.width = adWidth
                            advertisement.getView().layoutParams.height = adHeight
                            // If the ad sits in a LinearLayout, that parent shrinks to wrap the ad
                            // and centres it vertically.
                            val adHcontainer = advertisement.getViewParent() as? LinearLayout
                            if (adHcontainer != null) {
                                adHcontainer.gravity = Gravity.CENTER_VERTICAL
                                adHcontainer.layoutParams.width =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                adHcontainer.layoutParams.height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        }
                    }
                })

                adn.layoutParams = (RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))

                // The !! throws NullPointerException if no placement is returned for this context.
                val place: Placement = adc.getPlacement(c)!!

                val h : Int = (place.height * Screen.getDensidad(c)).toInt()

                val prop = (place.width.toDouble() / place.height.toDouble())
                // The placement ratio is applied to the scaled height plus padding. For a 320x50
                // placement at density 3 with 24 px paddings: h is 150, the ratio is 6.4, and w is
                // 198*6.4 = 1267. The next line caps w at the 1080 ad width.
                var w = ((h + adPaddingTop + adPaddingBottom) * prop).toInt()

                w = if (width > w)w else width

                layout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The container height is the ad's height at the capped width plus both paddings,
                // set before the ad loads.
                layout.layoutParams.height = adn.getAdHeight(w)+ adPaddingTop + adPaddingBottom

                layout.addView(adn)
            }


        } else {
            Log.i("DetailFragment", "Advertisement TYPE_LEGACY")
            var ligaUniversal =
                Utils.getDataManager(MyApplicationContext.getMyApplicationContext()).getConfig(Config.URL_WS_LIGA_UNIVERSAL)
            // Falls back to the app's string resource when the configured universal link is empty.
            if (ligaUniversal.isEmpty()) {
                ligaUniversal = MyApplicationContext.getMyApplicationContext().getString(R.string.ligaUniversal)
            }
            val nombreSeccion = ligaUniversal.toString()
            val pathSection = Utils.getDataManager(MyApplicationContext.getMyApplicationContext()).getConfig(Config.URL_WS_ARTICULOS)
            // Domains from config are passed to the legacy ad along with a CustomWebViewClient
            // built from the universal link and articles path.
            val domainstToIgnore = Utils.getDataManager(c).getConfig(Config.VAL_IGNORE_DOMAINS)
            val rl =  Advertisement
                .getInstance(c, u, adConfig, object : ADListener{
                    override fun onADSuccess(advertisement: BaseAdvertisement) {
                    }

                    override fun refreshView(advertisement: BaseAdvertisement) {
                        val localView = advertisement.getView()
                        val localContext = localView.context
                        val locDensidad = Screen.getDensidad(localContext).toDouble()
                        // HTML dimensions are multiplied by density, so a 300x250 creative at
                        // density 3 becomes 900x750 px.
                        val advWidth = (advertisement.getHtmlWidth() * locDensidad).toInt()
                        val advHeight = (advertisement.getHtmlHeight() * locDensidad).toInt()


                        if (advHeight > 0) {
                            val lp = advertisement.getView().layoutParams
                            if (lp != null) {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        }
                        advertisement.setDimens(advWidth, advHeight)
                        // The ad view then spans the parent width, and the parent is asked to lay
                        // out again with the new size.
                        localView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        localView.parent.requestLayout()

                        val vg = advertisement.getViewParent() as ViewGroup?
                        if (vg != null) {
                            // Padding is applied only when the ad has a height, so an empty ad
                            // leaves no blank gap.
                            if (advHeight > 0) {
                                vg.setPadding(0, adPaddingTop, 0, adPaddingBottom)
                            } else {
                                vg.setPadding(0, 0, 0, 0)
                            }
                        }
                    }
                }, domainstToIgnore, false, CustomWebViewClient(
                    requireContext().applicationContext, nombreSeccion,
                    pathSection))
            layout.addView(rl)
            // The legacy ad starts collapsed at zero height until its refreshView callback sizes
            // it.
            rl.view.layoutParams.height = 0

            (rl.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            (rl.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL)

        }
        // The indicator is attached for both ad types, including a Nexus container left empty.
        AdConfig.attachIndicator(adc.adType, layout, adc)
        return layout
    }

}
