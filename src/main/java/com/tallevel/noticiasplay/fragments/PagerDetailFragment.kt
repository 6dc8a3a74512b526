/*
 * Shows a list of articles as swipeable pages, one DetailFragment per page, with an ad strip under
 * the pager. onCreate reads the arguments and builds the page-change callback. onCreateView seeds
 * a fragment-scoped view model, restores state from it, attaches the adapter and jumps to the
 * saved index. The callback is registered in onResume and removed in onPause; each selection
 * updates the index, sends analytics hits, notifies the activity-scoped view model and may request
 * a trial through the listener the adapter stored for that page. Menu and switch events both go
 * through showAdvertisement, which also publishes the space the ad takes as overscroll.
 */
package com.tallevel.noticiasplay.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.infostats.GRCxense
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.interfaces.SwitchViewListener
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.PagerDetailFragmentViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged

class PagerDetailFragment : Fragment() {


    /**
     * Shared with the host activity: this fragment reports page changes to it and reads from it
     * whether the pager accepts swipes.
     */
    val viewModelOnPageChanged: ViewModelOnPageChanged by activityViewModels()
    private val viewModelDetailActivity: DetailActivityViewModel by activityViewModels()

    /**
     * Position of the current page; kept equal to viewModel.index so it survives view recreation.
     */
    private var index = 0
    private var opcListener: ViewPager2.OnPageChangeCallback? = null
    /**
     * Last visibility requested, already combined with couldShowAd; switchListener uses it to
     * restore the ad when the switch is unchecked.
     */
    private var adShowing = false
    /**
     * False while the activity's switch is checked; showAdvertisement cannot show the ad then, and
     * the menu listener does not download one.
     */
    private var couldShowAd = true
    /**
     * Set when an in-house ad refreshes; the menu listener compares it with a 3000 ms window. It
     * starts at 0, so the first menu close always downloads.
     */
    private var lastAdTimestamp: Long = 0
    private var menuVisible = false
    /**
     * Once the close button is tapped this stays true and showAdvertisement does nothing for the
     * rest of this fragment's life.
     */
    private var noAd = false
    private var idSeccion = 0
    private var nombreSeccion: String? = null
    private var lstArticulos: List<ArticuloBase?>? = null
    private var depthLevel = 0
    private var trialContentId: String? = null
    private var viewModel: PagerDetailFragmentViewModel? = null
    /**
     * Assigned only in downloadAdvertisement; showAdvertisement reads it only when the container
     * already holds an Advertisement, which exists only after a download.
     */
    private lateinit var adc: AdConfig

    private lateinit var pager: ViewPager2
    private var pagerAdapter: PagerDetailAdapter? = null

    private var recommendationId: String? = null

    /**
     * Opening the menu hides the ad. On close, if more than 3000 ms passed since the last refresh
     * (for example 5000 ms) a new ad is downloaded when allowed; otherwise the existing ad is
     * shown again.
     */
    private val menuListener = object : ActionBar.OnMenuVisibilityListener {
        override fun onMenuVisibilityChanged(isVisible: Boolean) {
            if (view != null) {
                menuVisible = isVisible
                if (!isVisible) {
                    if (System.currentTimeMillis() - lastAdTimestamp > 3000) {
                        if (couldShowAd && Utils.showAdsByUserProfile(activity, 2)) {
                            downloadAdvertisement(view)
                        }
                    } else showAdvertisement(true)
                } else showAdvertisement(false)
            }
        }
    }

    /**
     * Setting the adapter to null first makes ViewPager2 drop its page fragments so they are
     * rebuilt; the index is then restored without animation.
     */
    fun reloadAdapter() {
        pager.adapter = null
        pager.adapter = pagerAdapter
        pager.setCurrentItem(index, false)
    }

    /**
     * Checked hides the ad and blocks new ones; unchecked brings back the last requested state.
     */
    private val switchListener = SwitchViewListener { isChecked ->
        couldShowAd = !isChecked
        if (isChecked) {
            showAdvertisement(false)
        } else {
            showAdvertisement(adShowing)
        }
    }

    /**
     * Observing with viewLifecycleOwner ties this observation to the view, so it ends when the
     * view is destroyed.
     */
    fun updatePagerStatus() {
        val model = viewModelOnPageChanged.onStatusChangedViewPager()
        model.observe(viewLifecycleOwner) { pager.isUserInputEnabled = it }
    }

    /**
     * Requires lstArticulos to be set; returns null when index is past the end of the list.
     */
    fun getCurrentArticle(): ArticuloBase? {
        return if (index < lstArticulos!!.size) {
            lstArticulos!![index]
        } else null
    }

    /**
     * Builds the ad for this page set's container; does nothing without a view or when
     * shouldShowAd refuses the current placement.
     */
    private fun downloadAdvertisement(v: View?) {
        if (v == null) return
        val c = v.context
        val dManager = Utils.getDataManager(c)
        adc = dManager.getAdConfig(Config.AD_ARTICULOS)
        // An adType of 1 selects the AdvertisementNexus path; any other value uses an
        // Advertisement built from a URL.
        val isNexus = adc.adType == 1

        if (adc.shouldShowAd(adc.getPlacement(c), isNexus)) {
            // Closing hides the ad, stores the close time under the AD_ARTICULOS config and sets
            // noAd so it is not shown again here.
            val btCloseAd = View.OnClickListener { view ->
                showAdvertisement(false)
                Utils.getDataManager(view.context)
                        .saveAdConfigTimestamp(Config.AD_ARTICULOS, System.currentTimeMillis())
                noAd = true
            }

            val adContainer = v.findViewById<ViewGroup>(R.id.detail_lyt_adContainer)
            if (isNexus) {
                if (adc.hasPlacements()) {
                    // Only the exact config value "1" turns on opening in the external browser.
                    val openEx = "1" == dManager.getConfig(Config.AD_OPEN_EX_BROWSER)
                    adc.isOpenExBrowser = openEx
                    val adNexus = AdvertisementNexus
                            .getInstance(c, adc)
                    adNexus.setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                        override fun onAdLoaded(nexus: AdvertisementNexus) {
                            // view is read when the callback runs, so a load that completes after
                            // the view is gone is ignored.
                            val root = view
                            root?.let {
                                val adContainer = root.findViewById<RelativeLayout>(R.id.detail_lyt_adContainer)
                                // Height depends on the measured width, so the container is
                                // resized once the ad has loaded.
                                adContainer.layoutParams.height = adNexus.getAdHeight(root.measuredWidth)
                                adContainer.requestLayout()
                                // Shown only if the menu is not open at this moment.
                                showAdvertisement(!menuVisible)
                            }
                        }

                        override fun onAdFailed() {
                            Log.w("AdvertisementNexus", "On portada emergente Ad Failed")
                        }

                    })
                    adNexus.setCloseListener(btCloseAd)
                    // Any nexus already in the container is destroyed before the new one is added,
                    // so at most one is attached.
                    adContainer.layoutParams.height = adNexus.getAdHeight(adContainer.measuredWidth)
                    AdvertisementNexus.destroyNexus(adContainer)
                    adContainer.addView(adNexus)

                }
            } else {
                val ldManager = Utils.getDataManager(MyApplicationContext.getMyApplicationContext())
                // Falls back to the ligaUniversal string resource when the config value is empty.
                val ligaUniversal = ldManager
                        .getConfig(Config.URL_WS_LIGA_UNIVERSAL).ifEmpty { MyApplicationContext.getMyApplicationContext().getString(R.string.ligaUniversal) }
                val adWSUrl = ldManager
                        .getConfig(Config.URL_WS_ARTICULOS)
                val siempreVisible = adc.isSiempreVisible
                val densidad = Screen.getDensidad(v.context)
                // Screen size is passed in dp: pixels divided by density, e.g. 1080 px at density
                // 3.0 gives 360.
                val adURL = Utils.processAdUrl(v.context, adc.url, (Screen.getWidth(c) / densidad).toInt(), (Screen.getHeight(c) / densidad).toInt(), nombreSeccion, null)
                val ignoreDomains = dManager.getConfig(Config.VAL_IGNORE_DOMAINS)
                val adListener: ADListener = object : ADListener {
                    override fun onADSuccess(advert: BaseAdvertisement) {
                        val root = view
                        root?.let {
                            val adContainerL = root.findViewById<RelativeLayout>(R.id.detail_lyt_adContainer)
                            adContainerL.removeAllViews()
                            // A view can have only one parent, so it is detached from any previous
                            // one before being added here.
                            if (advert.viewParent != null) (advert.viewParent as ViewGroup).removeAllViews()
                            adContainerL.addView(advert.view)
                            if (siempreVisible) {
                                // When siempreVisible is set the ad is centered in its
                                // fixed-height container.
                                val rlParams = (advert as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                                rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            }
                        }

                    }

                    override fun refreshView(advert: BaseAdvertisement) {
                        val root = view
                        root?.let {
                            val adContainerR = root.findViewById<RelativeLayout>(R.id.detail_lyt_adContainer)
                            // Only acts when the container's first child is an Advertisement;
                            // otherwise it only updates visibility.
                            if (adContainerR.childCount > 0 && adContainerR.getChildAt(0) is Advertisement) {
                                lastAdTimestamp = System.currentTimeMillis()
                                // htmlHeight is in dp and is scaled to pixels, e.g. 50 at density
                                // 3.0 gives 150.
                                val adHeight = (advert.htmlHeight * densidad).toInt()
                                if (advert.htmlHeight > 0) {
                                    val advertisement = advert as Advertisement
                                    advertisement.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                                    advertisement.setDimens(
                                        (advertisement.htmlWidth * densidad).toInt(),
                                        adHeight
                                    )
                                    // A non-always-visible container starts at height 0, so it is
                                    // switched to wrap content here to grow with the ad.
                                    if (!siempreVisible) {
                                        var rlParams = adContainerR.layoutParams as RelativeLayout.LayoutParams
                                        rlParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                                    }
                                }
                                adContainerR.requestLayout()
                            }
                            // Visibility is updated even when htmlHeight is 0 or no Advertisement
                            // is present.
                            showAdvertisement(!menuVisible)
                        }
                    }

                }
                val adv = Advertisement
                        .getInstance(c, adURL, adc, adListener, ignoreDomains, false, CustomWebViewClient(requireContext().applicationContext, ligaUniversal, adWSUrl))
                adv.setCloseListener(btCloseAd)

                // An always-visible container reserves its configured height up front; otherwise
                // it stays at 0 until refreshView sizes it.
                if (adc.isSiempreVisible) {
                    adContainer.layoutParams.height = adc.getAdContainerHeight(c)
                } else {
                    adContainer.layoutParams.height = 0
                }
                adv.layoutParams.height = 0
            }
            // The indicator is attached for both ad paths.
            AdConfig.attachIndicator(adc.adType, adContainer, adc)
        }
    }

    /**
     * The view model holds the values given to its Factory on first creation; an empty or null
     * list is reloaded from the data manager for idSeccion and filtered.
     */
    private fun restoreData(c: Context) {
        index = viewModel!!.index
        idSeccion = viewModel!!.idSeccion
        depthLevel = viewModel!!.depthLevel
        trialContentId = viewModel!!.trialContentId
        lstArticulos = viewModel!!.lstArticulos
        if (Utilities.isNullorEmptyList(lstArticulos)) {
            lstArticulos = ArticuloBase.filterArticles(Utils.getDataManager(c).getArticulos(idSeccion))
        }
        Log.i(TAG, "restoreData() restored depth:$depthLevel")
    }

    /**
     * The Factory is used only when this fragment's store has no view model yet; after recreation
     * the existing one and its saved values are returned.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(
                this,
                PagerDetailFragmentViewModel.Factory(index, idSeccion, depthLevel, trialContentId, lstArticulos)
        ).get(PagerDetailFragmentViewModel::class.java)
    }

    /**
     * Shows or hides the ad container and reports the space it reserves as overscroll to the
     * activity view model.
     */
    private fun showAdvertisement(show: Boolean) {
        val v = view
        if (v != null && !noAd) {
            val adContainer = v.findViewById<View>(R.id.detail_lyt_adContainer)
            // Space the ad takes below the pager, handed on as overscroll
            var reservedSpace = 1
            adShowing = show && couldShowAd
            if (adShowing) {
                adContainer.animation = AnimationUtils.loadAnimation(v.context, R.anim.slide_up_menu)
                adContainer.visibility = View.VISIBLE
                val child = (adContainer as ViewGroup).getChildAt(0)
                if (child is Advertisement) {
                    // An always-visible ad reserves its configured container height; otherwise
                    // htmlHeight scaled by density, e.g. 50 at density 2.0 gives 100.
                    reservedSpace = if (adc.isSiempreVisible) {
                        adc.getAdContainerHeight(child.context)
                    } else {
                        (child.htmlHeight * Screen.getDensidad(v.context)).toInt()
                    }
                } else if (child is AdvertisementNexus) {
                    // Nexus space excludes buttonOverlap, e.g. height 150 with overlap 20 gives
                    // 130.
                    reservedSpace = child.getAdHeight(adContainer.measuredWidth) - child.buttonOverlap
                }
            } else {
                // The hide animation runs only when the container is not already invisible, so
                // repeated hides do not replay it.
                if (adContainer.visibility != View.INVISIBLE) {
                    adContainer.animation = AnimationUtils.loadAnimation(v.context, R.anim.slide_down_media_menu)
                    adContainer.visibility = View.INVISIBLE
                }
            }
            // The overscroll is published only after onCreateView has created the adapter.
            if (pagerAdapter != null) {
                viewModelDetailActivity.setOverscroll(reservedSpace)
            }
        }
    }

    /**
     * Arguments overwrite the fields getInstance set directly, so they are the source after
     * recreation; mapNotNull drops null entries from the restored list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        index = requireArguments().getInt(ARG_INDEX)
        idSeccion = requireArguments().getInt(ARG_ID_SECCION)
        depthLevel = requireArguments().getInt(ARG_DEPTH_LEVEL)
        trialContentId = requireArguments().getString(ARG_TRIAL_CONTENT_ID)
        recommendationId = requireArguments().getString(ARG_RECOMMENDATION_ID)
        lstArticulos = ExtrasHandler.getList(requireArguments().getString(ARG_LST_ARTICULOS), requireActivity().javaClass.simpleName)?.mapNotNull { it as ArticuloBase? }

        // Fires only while registered, between onResume and onPause.
        opcListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                index = position
                // Saved to the view model so restoreData gets this page back after the view is
                // recreated.
                viewModel!!.index = index
                sendHitIS3Article(lstArticulos!![position])
                viewModelOnPageChanged.setPageChanged(lstArticulos!![position], position)
                context?.let {context->
                    lstArticulos!![index]!!.let {article ->

                        if (article.canRequestTrial()) {
                            CloseBehavior.requestTrial(
                                context,
                                if (article.tipo == 8) {
                                    1
                                } else {
                                    // SparseArray.get returns null when no page fragment has been
                                    // created for this position yet.
                                    article.tipo
                                }.toString(), article.id.toString(), mSparrTrialListener[position])
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        }
        (activity as? DetailActivity?)?.setSwitchListener(switchListener)
    }

    /**
     * initViewModel must run before restoreData, which reads viewModel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pager_detail, container, false)
        initViewModel()
        restoreData(inflater.context)
        pager = view.findViewById(R.id.detail_pager)
        val s = Utils.getDataManager(inflater.context).getSeccion(idSeccion)
        nombreSeccion = s?.nombre ?: ""
        // With no articles or an out-of-range index the activity is finished; the adapter is still
        // built below.
        if (Utils.isNullorEmptyList(lstArticulos) || index >= lstArticulos!!.size) {
            activity?.finish()
        } else {
            viewModelOnPageChanged.setPageChanged(lstArticulos!![index], index)
            sendHitIS3Article(lstArticulos!![index])
        }
        pagerAdapter = PagerDetailAdapter(this)
        val pageMargin = getMargen(inflater.context)
        pager.setPageTransformer(MarginPageTransformer(pageMargin))
        pager.adapter = pagerAdapter
        pager.setCurrentItem(index, false)
        // Called after the adapter is set so the observer can toggle swipes on a ready pager.
        updatePagerStatus()
        return view
    }

    /**
     * Converts the configured margin from dp to pixels, e.g. 8 dp at density 2.625 rounds to 21;
     * non-positive values give 0.
     */
    private fun getMargen(c: Context): Int {
        var value = 0
        try {
            val dManager = Utils.getDataManager(c)
            val margen = Utilities.coarseInt(
                dManager.getConfig(Config.VAL_MARGEN_PAGER),
                0
            )
            val displayMetrics: DisplayMetrics = c.applicationContext.resources.displayMetrics
            if (margen > 0) {
                value = Math.round(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        margen.toFloat(),
                        displayMetrics
                    )
                )
            }
        } catch (re: Exception) {
            Log.e(TAG, re.message)
        }
        return value
    }

    /**
     * The index is read back from the pager because page changes while paused were not reported to
     * the callback.
     */
    override fun onResume() {
        super.onResume()
        view?.let {
            it.findViewById<ViewPager2>(R.id.detail_pager)
                .registerOnPageChangeCallback(opcListener!!)
            index = it.findViewById<ViewPager2>(R.id.detail_pager)
                .currentItem
            viewModel!!.index = index
        }
        (activity as? DetailActivity)?.setOnMenuVisibilityListener(menuListener)
    }

    /**
     * Unregistered before super.onPause so no selections are handled while paused; onResume
     * registers it again.
     */
    override fun onPause() {
        view?.let {
            it.findViewById<ViewPager2>(R.id.detail_pager)
                    .unregisterOnPageChangeCallback(opcListener!!)
        }
        super.onPause()
    }

    /**
     * Removes the menu listener and destroys any nexus in the container before the view goes away.
     */
    override fun onDestroyView() {
        (activity as? DetailActivity?)?.setOnMenuVisibilityListener(null)
        view?.let {
            AdvertisementNexus.destroyNexus(it.findViewById(R.id.detail_lyt_adContainer))
        }
        super.onDestroyView()
    }

    /**
     * The callback is created in onCreate, so it is released here and not in onDestroyView.
     */
    override fun onDestroy() {
        opcListener = null
        super.onDestroy()
    }

    /**
     * Sends an Infostats hit, flagging free articles by libre == 1, then a Cxense hit for the
     * article's URL.
     */
    private fun sendHitIS3Article(articulo: ArticuloBase?) {
        if (idSeccion == -1) {
            Utils.sendInfostats(activity, "3", articulo!!.infostatsIdfp, articulo.infostatsFechapub, articulo.libre == 1, null)
        } else {
            Utils.sendInfostats(activity, "3", articulo!!.infostatsIdfp, articulo.infostatsFechapub, articulo.libre == 1, null)
        }
        val url: String
        // A personalized entry with no inner article uses its own url; otherwise the canonical URL
        // of the inner article or of the article itself.
        if (articulo is ArticuloPersonalize) {
            val artica = articulo.articulo
            if (artica == null) {
                url = articulo.url
                articulo.clickUrl
            } else {
                url = artica.urlCanonica
            }
        } else {
            url = articulo.urlCanonica
        }
        // A cxSiteIndex of 0 uses the site group id; any other index looks up its site id and
        // falls back to the site group id when that is empty.
        if (articulo.cxSiteIndex == 0) {
            GRCxense.sendCXenseHit(Utils.getDataManager(requireContext()).getConfig(Config.CX_USERNAME),
                    "api&user&YOUR_CXENSE_API_KEY", Utils.getDataManager(requireContext()).getConfig(Config.CX_SITEGROUP_ID),
                    url, Utilities.getReffpUser(activity), getString(R.string.idgrupo))
        } else {
            var siteId = Utils.getDataManager(requireContext()).getCXSitesId(articulo.cxSiteIndex.toString())
            Log.d(TAG, "sendHitIS3Article() Hit with siteIndex : $siteId")
            if (Utilities.isNullorEmpty(siteId)) siteId = Utils.getDataManager(requireContext()).getConfig(Config.CX_SITEGROUP_ID)
            GRCxense.sendCXenseHit(Utils.getDataManager(requireContext()).getConfig(Config.CX_USERNAME),
                    "api&user&YOUR_CXENSE_API_KEY", siteId, url, Utilities.getReffpUser(activity), getString(R.string.idgrupo))
        }
    }


    /**
     * Builds one DetailFragment per article; getItemCount is 0 while the list is null.
     */
    private inner class PagerDetailAdapter(fm: Fragment) : FragmentStateAdapter(fm) {
        private var overScroll = 0
        override fun getItemCount(): Int {
            return if (lstArticulos == null) 0 else lstArticulos!!.size
        }

        override fun createFragment(position: Int): Fragment {
            // scrollPosition lives in the companion, so every instance shares it; the page at
            // index always gets 0.
            if (position == index) {
                scrollPosition = 0
            }
            val articulo = lstArticulos!![position]
            // The trial flag is set when the article id, as a string, equals trialContentId;
            // position == index marks the initially selected page.
            val f = DetailFragment.getInstance(articulo!!, scrollPosition, depthLevel, idSeccion, nombreSeccion, articulo.id.toString() == trialContentId, position == index, index, recommendationId)
            f.setOverScroll(overScroll)
            // Stored by position so onPageSelected can pass the page's trial listener to
            // requestTrial; a recreated page replaces the entry.
            mSparrTrialListener.put(position, f.trialListener)
            return f
        }
    }


    companion object {
        val TAG: String = PagerDetailFragment::class.java.simpleName
        private const val ARG_INDEX = "index"
        private const val ARG_ID_SECCION = "idSeccion"
        private const val ARG_DEPTH_LEVEL = "depthLevel"
        private const val ARG_TRIAL_CONTENT_ID = "trialContentId"
        private const val ARG_LST_ARTICULOS = "lstArticulos"
        private const val ARG_RECOMMENDATION_ID = "recommendationId"

        private var scrollPosition = 0
        /**
         * Null trial and recommendation ids and a null list leave their argument keys out;
         * onCreate then reads null for them.
         */
        fun getInstance(lstArticulos: List<ArticuloBase>?, index: Int, idSeccion: Int, depthLevel: Int, trialContentId: String?, recommendationId: String? = null): PagerDetailFragment {
            Log.i(TAG, "getInstance() new instance, depthLevel:$depthLevel")
            val f = PagerDetailFragment()
            val args = Bundle()
            args.putInt(ARG_INDEX, index)
            args.putInt(ARG_ID_SECCION, idSeccion)
            args.putInt(ARG_DEPTH_LEVEL, depthLevel)
            trialContentId?.let { args.putString(ARG_TRIAL_CONTENT_ID, it) }
            recommendationId?.let { args.putString(ARG_RECOMMENDATION_ID, it) }
            lstArticulos?.let { 
                // Saved under DetailActivity's simple name while onCreate reads with the host
                // activity's simple name, so the two match when the host is DetailActivity.
                args.putString(
                        ARG_LST_ARTICULOS,
                        ExtrasHandler.save(it, DetailActivity::class.java.simpleName)
                ) }
            f.arguments = args
            // Set directly too, but onCreate replaces these with the argument values.
            f.idSeccion = idSeccion
            f.depthLevel = depthLevel
            f.trialContentId = trialContentId
            f.lstArticulos = lstArticulos
            return f
        }
    }

    /**
     * Maps page position to that page's trial listener; filled only by the adapter's
     * createFragment.
     */
    private val mSparrTrialListener = SparseArray<TrialManager.TrialListener>()
}
