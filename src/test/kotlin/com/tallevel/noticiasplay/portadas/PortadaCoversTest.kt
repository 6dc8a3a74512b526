package com.tallevel.noticiasplay.portadas

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.portadas.presentation.opinion.OpinionCoverViewModel
import com.tallevel.noticiasplay.portadas.ui.PortadaActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The covers against the news server stand-in: a section cover (PortadaFragment, hosted by
 * PortadaActivity as for a section outside the menu), a tap on an article, the section pager and
 * the opinion cover.
 */
@RunWith(RobolectricTestRunner::class)
class PortadaCoversTest {

    /**
     * JUnit creates a new instance for every test, so each test gets its own server.
     */
    private val server = NewsServer().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Runs before every test, so each cover reads freshly loaded sections and articles.
        TestApp.loadData(server)
    }

    @After
    fun tearDown() = TestApp.stop(server)

    private fun openCover(id: Int): PortadaActivity {
        // !! fails at once if the section is missing from the database after loading.
        val seccion = Utils.getDataManager(app).getSeccion(id)!!
        val intent = Intent(app, PortadaActivity::class.java)
            .putExtra("id", id).putExtra("feedUrl", seccion.feedUrl).putExtra("titulo", seccion.nombre)
        // setup() runs the activity through create, start and resume, so its fragment exists when
        // this returns.
        return Robolectric.buildActivity(PortadaActivity::class.java, intent).setup().get()
    }

    /** Titles of the cover's cells on screen, top to bottom and left to right. */
    private fun titles(recycler: RecyclerView): List<String> {
        // Depth-first over a cell: hidden subtrees, including INVISIBLE ones, yield nothing; a
        // title TextView with non-blank text yields its text; any other group is searched child by
        // child.
        fun collect(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView && v.id == R.id.txt_item_title && v.text.isNotBlank() -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { collect(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Only cells attached to the RecyclerView are searched, so the result covers a leading
        // part of the cover, not the whole of it.
        return (0 until recycler.childCount).flatMap { collect(recycler.getChildAt(it)) }
    }

    /**
     * Stays null until at least one cell shows a title, which lets waitFor wait for bound data
     * rather than an empty list.
     */
    private fun coverRecycler(fragment: PortadaFragment): RecyclerView? =
        fragment.view?.findViewById<RecyclerView>(R.id.recycler_test)?.takeIf { titles(it).isNotEmpty() }

    @Test
    fun mainCoverShowsTheServersArticlesInGridOrder() {
        val activity = openCover(10)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.portada_frame) as PortadaFragment
        val recycler = waitFor { coverRecycler(fragment) }
        assertNotNull(recycler)

        // The server places section 10's articles by date, the newest first (hub position 0, 1, ...).
        val expected = Utils.getDataManager(app).getArticulos(10)
            .sortedBy { it.hubInfo!!.getPosByCols(1) }.map { it.titulo }
        val shown = titles(recycler!!)
        // At least two titles are needed for the order check to mean anything.
        assertTrue(shown.size >= 2)
        // Only the cells on screen are compared. If 3 of 8 articles are shown, the first 3
        // expected titles must match them exactly.
        assertEquals(expected.take(shown.size), shown)
        // The bar shows the "titulo" extra, which openCover fills with the section's name.
        assertEquals("Portada", activity.findViewById<TextView>(R.id.secondary_title).text.toString())
    }

    @Test
    fun aTapOnAnArticleOpensItAmongTheCoversArticles() {
        val activity = openCover(10)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.portada_frame) as PortadaFragment
        val recycler = waitFor { coverRecycler(fragment) }!!
        val cover = Utils.getDataManager(app).getArticulos(10).sortedBy { it.hubInfo!!.getPosByCols(1) }
        val first = cover[0]

        // The cell is found by its title; the click goes to its container_item view.
        val cell = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_item_title)?.text?.toString() == first.titulo }
        cell.findViewById<View>(R.id.container_item).performClick()

        val opened = waitFor { shadowOf(activity).nextStartedActivity }
        assertNotNull(opened)
        assertTrue(opened!!.component!!.className.endsWith("DetailActivity"))
        // The cover's articles travel with it: the reader swipes from the tapped one to the next.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, DetailPlaybackService::class.java))
        val detail = Robolectric.buildActivity(DetailActivity::class.java, opened).setup().get()
        val pager = waitFor { detail.findViewById<ViewPager2>(R.id.detail_pager) }!!
        // The pager holds one page per cover article, so the Intent carried all of them.
        assertEquals(cover.size, pager.adapter!!.itemCount)
        // The tapped article was at position 0 of the cover.
        assertEquals(0, pager.currentItem)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun onATabletTheMainArticleIsDrawnOnceAcrossItsFourCells() {
        val activity = openCover(10)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.portada_frame) as PortadaFragment
        val recycler = waitFor { coverRecycler(fragment) }!!
        // Sorted by the three-column position to match the tablet grid.
        val cover = Utils.getDataManager(app).getArticulos(10).sortedBy { it.hubInfo!!.getPosByCols(3) }
        assertEquals(6, cover[0].hubInfo!!.getSizeByCols(3))

        // Each article once, in grid order: the 2x2 main article, then the two of the third column.
        val shown = titles(recycler)
        // As in the phone test, the on-screen titles must be a prefix of the cover's order, each
        // title shown once.
        assertEquals(cover.map { it.titulo }.take(shown.size), shown)
        val main = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_item_title)?.text?.toString() == cover[0].titulo }
        // The main cell spans two of three columns. A 1200px recycler gives 800px, checked within
        // 2px.
        assertEquals(recycler.width * 2f / 3, main.width.toFloat(), 2f)
        main.findViewById<View>(R.id.container_item).performClick()
        val opened = waitFor { shadowOf(activity).nextStartedActivity }
        assertTrue(opened!!.component!!.className.endsWith("DetailActivity"))
    }

    @Test
    fun thePagerSwipesToTheNextSection() {
        // The pager of module 1 holds the module's sections other than its main cover.
        val sections = Utils.getDataManager(app).getSeccionesLite(1, true, false)
        val activity = openCover(10)
        // commitNow attaches the pager fragment at once, so its views exist for the lookup below.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.portada_frame, PortadaPagerFragment.getInstance(sections[0].id, 1), PortadaPagerFragment.TAG)
            .commitNow()
        val pager = waitFor { activity.findViewById<ViewPager2>(R.id.pager_portada) }!!
        assertEquals(0, pager.currentItem)

        // A jump without smooth scrolling; the new page index is then used as an index into
        // sections, so page 1 is sections[1].
        pager.setCurrentItem(pager.currentItem + 1, false)
        val next = sections[pager.currentItem]
        // The pager keeps neighbouring pages created too. Requiring isResumed picks the page that
        // is current, matched by its section id.
        val nextCover = waitFor {
            activity.supportFragmentManager.findFragmentByTag(PortadaPagerFragment.TAG)!!.childFragmentManager
                .fragments.filterIsInstance<PortadaFragment>()
                .firstOrNull { it.arguments?.getInt(PortadaFragment.KEY_ID_PORTADA) == next.id && it.isResumed }
        }
        assertNotNull(nextCover)
        val recycler = waitFor { coverRecycler(nextCover!!) }!!
        val expected = Utils.getDataManager(app).getArticulos(next.id)
            .sortedBy { it.hubInfo!!.getPosByCols(1) }.map { it.titulo }
        // The next section's visible titles must be a prefix of its articles in one-column order.
        assertEquals(expected.take(titles(recycler).size), titles(recycler))
    }

    @Test
    fun aModuleWhosePagerHasNoSectionOpensEmpty() {
        // Module 3's only section is its own cover, which the pager leaves out.
        val activity = openCover(10)
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.portada_frame, PortadaPagerFragment.getInstance(20, 3), PortadaPagerFragment.TAG)
            .commitNow()
        // No wait is needed: commitNow already built the pager and set its adapter.
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.pager_portada).adapter!!.itemCount)
    }

    @Test
    fun theOpinionCoverListsItsColumnists() {
        // The first opinion article on section 10; its feedUrl is the columnist's feed that the
        // opinion fragment reads.
        val opinion = Utils.getDataManager(app).getArticulos(10).filterIsInstance<ArticuloOpinion>().first()
        val activity = openCover(10)
        val fragment = PortadaOpinionFragment.getInstance(10, opinion.feedUrl)
        activity.supportFragmentManager.beginTransaction().replace(R.id.portada_frame, fragment).commitNow()

        // The columnist's feed is read into the screen's state: its header (the author) and the columns.
        val state = waitFor {
            // Gets the OpinionCoverViewModel from the fragment's own store, so it is the instance
            // already created there, if any. takeIf keeps the poll going until articles have been
            // read.
            ViewModelProvider(fragment)[OpinionCoverViewModel::class.java].state.value.takeIf { it.articles.isNotEmpty() }
        }!!
        assertEquals("Opinión", state.author)
        // Once the state has articles, the block cover is visible and the swipe container is gone.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.cv_block_cover).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.swipeContainer).visibility)
        // distinct() shows that every column in the state is by the same author as the article on
        // the cover.
        assertEquals(listOf(opinion.autor), state.articles.map { it.autor }.distinct())
        assertEquals(listOf(opinion.titulo), state.articles.map { it.titulo })
    }
}
