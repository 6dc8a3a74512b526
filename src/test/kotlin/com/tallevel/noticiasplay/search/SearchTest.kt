package com.tallevel.noticiasplay.search

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.fragments.SearchFragment
import com.tallevel.noticiasplay.search.presentation.SearchMainContent
import com.tallevel.noticiasplay.search.presentation.SearchViewModel
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Search against the news server stand-in: a query's matches, the next page at the end of the
 * list, the no-results state, a tap opening the article, and the most-viewed suggestions while the
 * query is empty. The server pages by 5 (val_search_page_size).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = NewsServer().start()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = TestApp.app
        // Written before the launch, so the search starts in the all-modules mode whatever an
        // earlier test left stored.
        Prefs.setModBusquedaActiva(app, SearchFragment.MODULO_TODOS)
        // The launcher fills the config the search reads its services from.
        TestApp.launch(server)
        // Widget ids are read from a Cxense-style widget address.
        Utils.getDataManager(app).saveConfig(Config.URL_API_CXENSE, server.baseUrl + "ws/cxense/widget/[WIDGET_ID]", true)
    }

    @After
    fun tearDown() = TestApp.stop(server)

    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: SearchFragment

    private fun openSearch(): SearchViewModel {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        activity = controller.get()
        // Set before setup, because setup runs onCreate and the views it inflates take the theme
        // applied at that moment.
        activity.setTheme(R.style.AppTheme)
        controller.setup()
        fragment = SearchFragment.newInstance()
        // commitNow attaches the fragment at once, and idling the main looper then runs whatever
        // it posted while starting.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, SearchFragment.TAG).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // Asked with the fragment as owner, so the view model comes from the fragment's own store.
        return ViewModelProvider(fragment)[SearchViewModel::class.java]
    }

    /** Types and submits a query. The loading spinner never idles, so the clock is held meanwhile. */
    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.mainClock.autoAdvance = false
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /** Waits on the main looper until the list shows something other than the spinner. */
    private fun settle(vm: SearchViewModel, done: () -> Boolean) {
        assertNotNull(waitFor { if (vm.state.value.mainContent != SearchMainContent.LOADING &&
            !vm.state.value.nextPageLoading && done()) true else null })
        compose.mainClock.autoAdvance = true
        // The clock runs again, so the results can be drawn before the test reads the nodes.
        compose.waitForIdle()
    }

    @Test
    fun aQueryReturnsTheServersMatchingArticles() {
        val vm = openSearch()
        search("mercado")
        settle(vm) { vm.state.value.results.isNotEmpty() }
        compose.waitUntilAtLeastOneExists(hasText("Abre el nuevo mercado del centro"), 15_000)
        compose.onNodeWithText("Video: así quedó el mercado").assertExists()
        assertEquals(SearchMainContent.RESULTS, vm.state.value.mainContent)
        // All 3 matches fit in one page of 5, so the total and the list size agree.
        assertEquals(3, vm.state.value.totalResults)
        assertEquals(3, vm.state.value.results.size)
        compose.onNodeWithText("Cortes de agua programados en el barrio norte").assertDoesNotExist()
    }

    /**
     * Searches, checks the first page of 5 against the server's total, then scrolls to the list's
     * end and waits until all total results are there.
     */
    private fun searchAndScrollToTheEnd(vm: SearchViewModel, query: String, total: Int) {
        search(query)
        // The first page is full: 5 results, whatever the total.
        settle(vm) { vm.state.value.results.size == 5 }
        assertEquals(total, vm.state.value.totalResults)
        val first = vm.state.value.results.first().title
        compose.mainClock.autoAdvance = false
        // The first title picks the results list among the scrollable nodes; index 4 is the fifth
        // and last item of the first page, which reaches the list's end.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(first))).performScrollToIndex(4)
        // One frame lets the list see that it reached its end before the wait for the next page
        // starts.
        compose.mainClock.advanceTimeByFrame()
        settle(vm) { vm.state.value.results.size == total }
    }

    @Test
    fun theNextPageComesWhenTheListReachesItsEnd() {
        val vm = openSearch()
        searchAndScrollToTheEnd(vm, "de", 9)
        // 9 results come as 5 then 4; distinct ids show the second page repeats nothing of the
        // first.
        assertEquals(9, vm.state.value.results.map { it.id }.distinct().size)
    }

    @Test
    fun aLastPageOfOneResultStillComes() {
        // 6 results come as 5 then 1, so the second page holds a single article.
        searchAndScrollToTheEnd(openSearch(), "el la", 6)
    }

    @Test
    fun aQueryWithNoMatchShowsTheNoResultsState() {
        val vm = openSearch()
        search("zzzz")
        settle(vm) { vm.state.value.mainContent == SearchMainContent.NO_RESULTS }
        compose.waitUntilAtLeastOneExists(hasText("Sin resultados", substring = true), 5_000)
        assertTrue(vm.state.value.results.isEmpty())
    }

    @Test
    fun aTapOnAResultOpensThatArticle() {
        val vm = openSearch()
        search("mercado")
        settle(vm) { vm.state.value.results.isNotEmpty() }
        compose.waitUntilAtLeastOneExists(hasText("Abre el nuevo mercado del centro"), 15_000)
        compose.onNodeWithText("Abre el nuevo mercado del centro").performClick()
        // The start is looked for on the activity first and then on the application, whichever
        // context started it.
        val started = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component?.className)
        @Suppress("UNCHECKED_CAST")
        val list = DetailActivity::class.java.getDeclaredField("listData").apply { isAccessible = true }
            .get(null) as List<ArticuloBase>
        assertEquals(1001, list.single().id)
        assertEquals("Abre el nuevo mercado del centro", list.single().titulo)
    }

    @Test
    fun anEmptyQueryShowsSuggestions() {
        val vm = openSearch()
        // No query is typed; the suggestions load on their own.
        compose.waitUntil(15_000) { vm.state.value.suggestions.isNotEmpty() }
        assertEquals(SearchMainContent.SUGGESTIONS, vm.state.value.mainContent)
        val top = vm.state.value.suggestions.first().title
        compose.waitUntilAtLeastOneExists(hasText(top), 5_000)
        compose.onNodeWithText(app.getString(R.string.lo_mas_visto)).assertExists()
    }

    @Test
    fun aTapOnASuggestionOpensThatArticle() {
        val vm = openSearch()
        compose.waitUntil(15_000) { vm.state.value.suggestions.size > 1 }
        val second = vm.state.value.suggestions[1].title
        compose.waitUntilAtLeastOneExists(hasText(second), 5_000)
        compose.onNodeWithText(second).performClick()
        val started = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component?.className)
        // The article reads without its audio player, which has no media session here.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, DetailPlaybackService::class.java))
        val detail = Robolectric.buildActivity(DetailActivity::class.java, started).setup().get()
        // The detail screen must show the tapped suggestion's title in its title view.
        assertNotNull(waitFor { detail.findViewById<TextView>(R.id.txt_detail_title)?.text?.toString()?.takeIf { it == second } })
    }
}
