/*
 * Opens articles in DetailActivity the way the app does and checks what the reader sees, against a
 * local NewsServer. setUp runs the splash screen so the config holds the server's service URLs,
 * keeps the splash as host, drains the activity starts queued so far, and saves section 10's feed
 * to the database. Each test calls a DetailActivity.open variant, takes the intent through
 * started() and builds the activity. It then polls the visible texts with shows() or the fragment
 * tree with detailFragment(). The related, gallery and video tests follow the tap to the next
 * fragment or screen, and the paywall test fakes a scroll with scroll().
 */
package com.tallevel.noticiasplay.detail

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.GalleryActivity
import com.tallevel.noticiasplay.activities.MediaActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.database.SQLiteDatabaseHelper
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.fragments.PagerDetailFragment
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * Reading articles against the news server stand-in: from a cover's list, swiping, by URL, the
 * paywall state for the anonymous reader and the font size.
 */
@RunWith(RobolectricTestRunner::class)
class DetailReadingTest {

    /**
     * The server is started as the instance is built, and tearDown stops it.
     */
    private val server = NewsServer().start()
    private lateinit var app: Application
    /** The screen the reader opens articles from. */
    private lateinit var host: FragmentActivity
    /**
     * Only the Articulo items of section 10's feed, in feed order; the tests index into it and
     * need at least two.
     */
    private lateinit var articles: List<ArticuloBase>

    @Before
    fun setUp() {
        app = TestApp.app
        // Robolectric has no media session to bind to; the reader works without its audio player.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, DetailPlaybackService::class.java))
        // The launcher fills the config the reader reads its services from.
        val splash = TestApp.startSplash(server)
        // Waits until the splash starts its next screen; the tests read the splash's config only
        // after this point.
        assertNotNull(waitFor { shadowOf(splash).nextStartedActivity })
        host = splash
        // Drains every start queued on the application so far, so later nextStartedActivity calls
        // see only the starts a test causes.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // A cover of section 10 as the covers load it: the feed parsed and saved.
        val list = feed(10)
        // Stored under section 10, and the related-article test reads them back from there.
        DataBaseManager(app).saveArticles(list, 10)
        articles = list.filterIsInstance<Articulo>()
    }

    @After
    fun tearDown() = TestApp.stop(server)

    /** A section's feed as a cover downloads it. */
    private fun feed(id: Int) = ArrayList<ArticuloBase>().also {
        // The id picks the feed file and is also passed to the parser.
        ArticuloParser(app, Infostats3(), it, Header(), ArrayList(), id)
            .parse(URL(server.baseUrl + "feeds/seccion_$id.json").readText())
    }

    /** Starts the DetailActivity that open(...) asked for. */
    private fun started(): DetailActivity {
        // open(...) was given host as context, so the intent is taken from host's shadow; the !!
        // fails the test if nothing was started.
        val intent: Intent = shadowOf(host).nextStartedActivity!!
        // Fails early if open started some other screen.
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /**
     * Depth-first walk that collects the text of each shown TextView into one shared list.
     */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /**
     * Polls until a shown text contains text; the tests treat null as the text never appearing.
     */
    private fun shows(act: Activity, text: String) =
        waitFor { texts(act.window.decorView).firstOrNull { it.contains(text) } }

    /** The DetailFragment on screen: the container's own, or the pager's current page. */
    private fun detailFragment(act: FragmentActivity): DetailFragment? {
        // Depth-first search: a DetailFragment counts only when it is resumed; otherwise the
        // search goes on into that fragment's child fragments.
        fun find(fs: List<Fragment>): DetailFragment? = fs.firstNotNullOfOrNull {
            if (it is DetailFragment && it.isResumed) it else find(it.childFragmentManager.fragments)
        }
        return find(act.supportFragmentManager.fragments)
    }

    @Test
    fun articleOpenedFromACoverShowsTitleAndBody() {
        val art = articles[0] as Articulo
        DetailActivity.open(articles, art, host, 10, 0, false)
        val act = started()
        assertNotNull(shows(act, art.titulo!!))
        // The text of the first paragraph; if texto had no <p>, substringAfter returns the whole
        // text and the whole text is searched.
        val firstParagraph = art.texto!!.substringAfter("<p>").substringBefore("</p>")
        assertNotNull(shows(act, firstParagraph))
    }

    @Test
    fun swipingInAListShowsTheNextArticle() {
        DetailActivity.open(articles, articles[0], host, 10, 0, false)
        val act = started()
        assertNotNull(shows(act, articles[0].titulo!!))
        // false jumps to the page without the smooth animation, so the next page can be checked
        // right away.
        act.findViewById<ViewPager2>(R.id.detail_pager).setCurrentItem(1, false)
        assertNotNull(shows(act, articles[1].titulo!!))
    }

    @Test
    fun aRelatedArticleOpensOverTheArticle() {
        // The main cover's articles as the launcher stored them.
        val cover = Utils.getDataManager(app).getArticulos(10)
        // The first stored article that has related items; first throws if no article has any.
        val art = cover.first { it is Articulo && it.articulosRelacionados != null } as Articulo
        DetailActivity.open(cover, art, host, 10, 0, false)
        val act = started()
        // Waits for the first row of the related rail in the visible detail page.
        val rail = waitFor { detailFragment(act)?.view?.findViewById<RecyclerView>(R.id.rv_relacionados)?.getChildAt(0) }!!
        rail.findViewById<View>(R.id.container_relacionado).performClick()
        // The related article opens as a fragment tagged PagerDetailFragment.TAG + "1", and the
        // test waits for that fragment's view.
        val top = waitFor { act.supportFragmentManager.findFragmentByTag(PagerDetailFragment.TAG + "1")?.view }!!
        val title = art.articulosRelacionados!![0].titulo
        // Matches the first related item's title exactly, searching only inside the new fragment.
        assertNotNull(waitFor { texts(top).firstOrNull { it == title } })
    }

    @Test
    fun aGalleryArticleShowsItsPictureAndOpensItsPhotos() {
        // Section 14's feed must contain a gallery; first throws if it does not.
        val gallery = feed(14).first { it is Galeria } as Galeria
        DetailActivity.open(listOf(gallery), gallery, host, 14, 0, false)
        val page = waitFor { detailFragment(started())?.view }!!
        // A gallery shows one picture and a tap hint with the toca_galeria text.
        assertTrue(page.findViewById<View>(R.id.img_detail_single).isShown)
        val hint = page.findViewById<TextView>(R.id.txt_detail_click_info)
        assertTrue(hint.isShown)
        assertEquals(app.getString(R.string.toca_galeria), hint.text.toString())
        // The tap starts GalleryActivity, and its intent is taken from the application's shadow,
        // not from host's.
        hint.performClick()
        val photos = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The gallery screen shows the first photo's caption.
        assertNotNull(shows(photos, gallery.fotos!![0].pie!!))
    }

    @Test
    fun tappingAVideoArticlesPictureStartsItsVideo() {
        // Section 20's feed must contain a video article.
        val video = feed(20).first { it is ArticuloVideo } as ArticuloVideo
        DetailActivity.open(listOf(video), video, host, 20, 0, false)
        waitFor { detailFragment(started())?.view }!!.findViewById<View>(R.id.img_detail_single).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // Tapping the picture must start MediaActivity, which is checked by its class name.
        assertEquals(MediaActivity::class.java.name, intent?.component?.className)
        val player = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        // MediaActivity's content root is a VideoView, and its shadow records the URI it was
        // given, which is compared with the article's videoUrl.
        val view = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals(video.videoUrl, shadowOf(view).videoURIString)
    }

    @Test
    fun articleOpenedByUrlIsDownloadedShownAndSaved() {
        val dm = Utils.getDataManager(app)
        // The article URL is built from the services base URL the splash stored, the group id
        // resource and id 1004.
        val url = dm.getConfig(Config.URL_WS_ARTICULOS) + "elemento/" + app.getString(R.string.idgrupo) + "?id=1004"
        DetailActivity.open(url, 12, true, host)
        val act = started()
        assertNotNull(shows(act, "Maratón de la ciudad abre sus inscripciones"))
        // Saved without a section, as a downloaded article is.
        assertNotNull(waitFor {
            // Polls the Noticias table directly until row 1004 exists, since the save may finish
            // after the article is shown.
            app.openOrCreateDatabase(SQLiteDatabaseHelper.DB_NAME, 0, null)
                .rawQuery("SELECT id FROM Noticias WHERE id = ?", arrayOf("1004"))
                .use { c -> if (c.moveToFirst()) c.getInt(0) else null }
        })
    }

    @Test
    fun anArticleWhoseDownloadFailsClosesInsteadOfShowingAnEmptyOne() {
        // The same URL form with id 9999, whose download this test expects to fail.
        val url = Utils.getDataManager(app).getConfig(Config.URL_WS_ARTICULOS) + "elemento/" + app.getString(R.string.idgrupo) + "?id=9999"
        DetailActivity.open(url, 12, true, host)
        val act = started()
        // Passes once the activity is finishing.
        assertNotNull(waitFor { act.takeIf { it.isFinishing } })
        // No resumed detail page is left behind.
        assertNull(detailFragment(act))
    }

    @Test
    fun closedArticleShowsThePaywallAndAFreeOneDoesNot() {
        // articles[0] is opened exactly as it was served, and the test expects it to be free.
        val free = articles[0]
        DetailActivity.open(free, 10, host)
        val openAct = started()
        assertNotNull(shows(openAct, free.titulo!!))
        scroll(openAct)
        // No paywall dialog appears for the free article after the scroll.
        assertNull(openAct.supportFragmentManager.findFragmentByTag(WebviewCierreDialog.TAG))

        // articles[1] is made closed in memory by setting libre and libreReg to zero before it is
        // opened.
        val closed = articles[1].also { it.libre = 0; it.libreReg = 0 }
        DetailActivity.open(closed, 10, host)
        val closedAct = started()
        assertNotNull(shows(closedAct, closed.titulo!!))
        scroll(closedAct)
        // The paywall dialog appears and is found by its tag.
        assertNotNull(waitFor { closedAct.supportFragmentManager.findFragmentByTag(WebviewCierreDialog.TAG) })
    }

    /** The reader touches the article and scrolls it, which is when the paywall checks it. */
    private fun scroll(act: FragmentActivity) {
        val nsv = act.findViewById<NestedScrollView>(R.id.nestedscroll)
        val now = SystemClock.uptimeMillis()
        // The ACTION_DOWN event starts the gesture inside the scroll view, at (10, 300).
        nsv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        // The scroll view reports the scroll as it would after the finger moved the content.
        NestedScrollView::class.java.getDeclaredMethod(
            "onScrollChanged", Int::class.java, Int::class.java, Int::class.java, Int::class.java
        ).apply { isAccessible = true }.invoke(nsv, 0, 120, 0, 0)
        // Runs the work the scroll posted to the main thread, so the dialog has either been shown
        // or not by the time the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fontSizeChangesTheTextSize() {
        val art = articles[0]
        DetailActivity.open(art, 10, host)
        val act = started()
        assertNotNull(shows(act, art.titulo!!))
        val summary = act.findViewById<TextView>(R.id.txt_detail_summary)
        // The text size in pixels before the change.
        val before = summary.textSize
        val fragment = detailFragment(act)!!
        // The preference is saved first, and then the page is told of the new size.
        Prefs.setFontSize(app, 30f)
        fragment.updateFontSize(30f)
        // The summary is expected at 1.1 times the chosen size in dp, so 30 gives 33 dp, converted
        // to pixels with the display metrics.
        val expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f * 1.1f, app.resources.displayMetrics)
        assertTrue(summary.textSize > before)
        // Allows a difference of up to one pixel.
        assertEquals(expected, summary.textSize, 1f)
    }
}
