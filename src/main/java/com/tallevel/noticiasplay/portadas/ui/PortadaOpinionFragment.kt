/*
 * Shows an opinion cover screen in Jetpack Compose inside a fragment, with OpinionCoverViewModel
 * supplying the state. onCreate reads the feed URL and cover id from the arguments, hands the URL
 * to the view model, and builds a PersonalizeApi and an InfoStatsPersonalize. onCreateView makes
 * the host toolbar controls visible and starts the fetch. It then hides the layout's swipe list
 * and puts the Compose screen in its place. Every action from the screen goes to the view model
 * first. Article clicks also send a click hit and open the article, and toolbar actions are
 * forwarded to MainActivity's own click handler. Instances must come from getInstance, because
 * onCreate calls requireArguments and throws without them.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.portadas.presentation.opinion.OpinionCoverAction
import com.tallevel.noticiasplay.portadas.presentation.opinion.OpinionCoverViewModel
import com.tallevel.noticiasplay.portadas.presentation.opinion.screens.OpinionCoverScreen
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class PortadaOpinionFragment : Hilt_PortadaOpinionFragment() {
    private var cvOpinionCover: ComposeView? = null
    /**
     * Holds the cover id read in onCreate. Bundle.getInt yields 0 if the key is missing. The id is
     * passed to Utils.open with every opened article.
     */
    private var coverId:Int = 0
    private var personalizeApi: PersonalizeApi? = null
    private var infoStatsPersonalize: InfoStatsPersonalize? = null

    private val viewModel: OpinionCoverViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInstance accepts a null feed URL, so getString can return null here. In that case the
        // view model receives an empty string.
        viewModel.setFeedUrl(requireArguments().getString(ARG_FEED_URL) ?: "")
        coverId = requireArguments().getInt(ARG_ID_PORTADA)
        // Both personalize URLs fall back to an empty string when the config key is absent.
        val urlPut = Utils.getDataManager(requireContext())
            .getConfig(Config.URL_PERSONALIZE_PUT_EVENTO, "")
        val urlGet = Utils.getDataManager(requireContext())
            .getConfig(Config.URL_PERSONALIZE_GET_RECOMENDACION, "")
        personalizeApi = PersonalizeApi(
            requireContext(),
            urlPut,
            urlGet,
            getString(R.string.plazadesc),
            getString(R.string.idgrupo),
            "4.3.2",
            Build.VERSION.RELEASE
        )
        infoStatsPersonalize = InfoStatsPersonalize()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_portada, container, false)

        // Ajustas visibilidad
        activity?.findViewById<TextView>(R.id.secondary_title)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnSearchFromSection)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvSearchFromSection)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnPlaylist)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvPlayList)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnUtilerias)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvUtilerias)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.back)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.tvAvisos)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.btnAvisos)?.visibility = View.VISIBLE
        // Runs on every view creation, so the cover is fetched again when the fragment returns
        // from the back stack.
        viewModel.fetchCover()

        // The layout is shared with the regular cover screen. Its swipe list is hidden so that
        // only the Compose view shows.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).visibility = View.GONE
        cvOpinionCover = view.findViewById<ComposeView>(R.id.cv_block_cover)
        cvOpinionCover?.apply {
            visibility = View.VISIBLE
            setContent {
                // Collection pauses while the lifecycle is below STARTED and resumes when it comes
                // back.
                val uiState by viewModel.state.collectAsStateWithLifecycle()
                OpinionCoverScreen(uiState, onAction = { action ->
                    viewModel.onAction(action)
                    if(action is OpinionCoverAction.ClickOpinionArticle){
                        // Looks up the clicked id in the view model's article list. If no article
                        // matches, the click does nothing more.
                        val articleItem = viewModel.baseArticles.firstOrNull{ it.id == action.id}
                        articleItem?.let {
                            // The click hit is sent only when the article carries a hit URL. The
                            // article opens either way.
                            it.clickHitUrl?.let { url ->
                                infoStatsPersonalize?.sendClickHit(articleItem.clickUrlMethod, url)
                            }
                            // Passes the whole article list with the cover id, not only the
                            // clicked article.
                            Utils.open(
                                requireContext(),
                                articleItem,
                                viewModel.baseArticles,
                                coverId
                            )
                        }
                    }
                    else if(action == OpinionCoverAction.NavigateBack){
                        // When hosted by any activity other than MainActivity, back navigation
                        // from the screen is ignored.
                        if (activity is MainActivity){
                            val activity = activity as MainActivity
                            activity.handleOnBackPressedCustom()
                        }
                    }
                    else if(action == OpinionCoverAction.ClickPlaylistsIcon){
                        if (activity is MainActivity){
                            val activity = activity as MainActivity
                            // Reuses MainActivity's toolbar click handling by passing it the
                            // matching toolbar button. The !! throws if the activity layout has no
                            // such view.
                            activity.onClick(activity.findViewById<ImageButton>(R.id.btnPlaylist)!!)
                        }
                    }
                    else if(action == OpinionCoverAction.ClickAvisosIcon){
                        if (activity is MainActivity){
                            val activity = activity as MainActivity
                            activity.onClick(activity.findViewById<ImageButton>(R.id.btnAvisos)!!)
                        }
                    }
                    else if(action == OpinionCoverAction.ClickSearchIcon){
                        if (activity is MainActivity){
                            val activity = activity as MainActivity
                            activity.onClick(activity.findViewById<ImageButton>(R.id.btnSearchFromSection)!!)
                        }
                    }
                    else if(action == OpinionCoverAction.ClickRightMenu){
                        if (activity is MainActivity){
                            val activity = activity as MainActivity
                            activity.onClick(activity.findViewById<ImageButton>(R.id.btnUtilerias)!!)
                        }
                    }
                })
            }
        }
        return view
    }

    override fun onDestroyView() {
        (activity as? MainActivity)?.clearIntentAction()
        super.onDestroyView()
    }

    companion object{

        const val ARG_ID_PORTADA = "id_portada"
        const val ARG_FEED_URL = "feed_url"
        const val TAG = "PortadaOpinionFragment"
        /**
         * Stores the id and the possibly null feed URL under the ARG_ keys that onCreate reads
         * back.
         */
        fun getInstance(idPortada: Int, feedUrl: String?): PortadaOpinionFragment{
            val fragment = PortadaOpinionFragment()
            val args = Bundle()
            args.putInt(ARG_ID_PORTADA, idPortada)
            args.putString(ARG_FEED_URL, feedUrl)
            fragment.setArguments(args)
            return fragment
        }
    }
}
