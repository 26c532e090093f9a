/*
 * Exercises the search page opened from the map tab: openSearch starts it for the tab's current
 * city, and the extension helpers read the fragment's views, type and run a search, tap list rows,
 * and read the detail card and the titles of the markers on screen. Results arrive asynchronously,
 * so checks follow waitUntil on the expected rows or settle for a fixed time. Recent words are
 * read back from KeyValueCache under rover_recent_search, joined with semicolons.
 */
package com.eltatra

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.backend.RoverBackend
import com.eltatra.business.fragment.RoverTabMapFragment
import com.eltatra.business.search.normal.RoverNormalSearchActivity
import com.eltatra.business.search.normal.RoverNormalSearchFragment
import com.eltatra.support.scope.cache.KeyValueCache
import com.hello.rover.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class SearchTest {
    /**
     * One MainActivity per test instance, started on first use, and every openSearch in a test
     * starts its page from it; JUnit makes a new instance per test, so each test gets its own.
     */
    private val main by lazy { startApp() }
    /**
     * Set by each openSearch, so it holds the latest page; reading it before the first openSearch
     * throws.
     */
    private lateinit var controller: ActivityController<RoverNormalSearchActivity>

    /** Opens the search page as the map tab's search bar does, for the tab's current city. */
    private fun openSearch(): RoverNormalSearchFragment {
        val tab = main.supportFragmentManager.fragments.filterIsInstance<RoverTabMapFragment>().first()
        // The city is passed to start, so the page is opened only once the tab has one.
        waitUntil { tab.currentProvinceItem != null }
        RoverNormalSearchActivity.start(main, tab.currentProvinceItem)
        val intent = shadowOf(main).nextStartedActivity
        controller = Robolectric.buildActivity(RoverNormalSearchActivity::class.java, intent).setup()
        settle()
        return controller.get().supportFragmentManager.fragments.filterIsInstance<RoverNormalSearchFragment>().first()
    }

    private fun RoverNormalSearchFragment.v(id: Int): View = requireView().findViewById(id)

    private fun RoverNormalSearchFragment.rows(id: Int): List<String> {
        val rv = v(id) as RecyclerView
        // A list with no adapter yet, as after a failed search, counts as no rows.
        val n = rv.adapter?.itemCount ?: return emptyList()
        // An exact width with an unspecified height lets the list lay out every item rather than
        // one screen of them, so each position gets a view holder for the !! below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until n).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.rover_row_title).text.toString() }
    }

    private fun RoverNormalSearchFragment.clickRow(id: Int, title: String) {
        val rv = v(id) as RecyclerView
        // A title that is not in the list gives -1, whose holder lookup is null, so the !! fails
        // the test there.
        val i = rows(id).indexOf(title)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    private fun RoverNormalSearchFragment.search(words: String) {
        (v(R.id.map_search_edittext) as TextView).text = words
        v(R.id.search_right_do).performClick()
        settle()
    }

    /**
     * Titles of the markers inside the map view, which are point guids here, sorted so the checks
     * ignore marker order.
     */
    private fun RoverNormalSearchFragment.markers() = aMap!!.getMapScreenMarkers().mapNotNull { it.title }.sorted()

    private fun RoverNormalSearchFragment.card(id: Int) = (v(R.id.map_detail_view_group).findViewById<TextView>(id)).text.toString()

    @Test
    fun typingShowsKeywordHintsAndAHintOpensItsCard() {
        val page = openSearch()
        assertEquals("北京", (page.v(R.id.map_search_city_hint) as TextView).text.toString())
        (page.v(R.id.map_search_edittext) as TextView).text = "博物"
        waitUntil { page.rows(R.id.search_hint_poi_recycler).isNotEmpty() }
        assertEquals(listOf("故宫博物院", "中国国家博物馆"), page.rows(R.id.search_hint_poi_recycler))
        assertEquals(View.VISIBLE, page.v(R.id.search_hint_poi_group).visibility)
        assertEquals(View.GONE, page.v(R.id.rover_normal_edit_hint_group).visibility)
        page.clickRow(R.id.search_hint_poi_recycler, "中国国家博物馆")
        waitUntil { page.v(R.id.map_detail_view_group).visibility == View.VISIBLE }
        assertEquals("中国国家博物馆", page.card(R.id.gallery_card_title))
        assertEquals(listOf("p-110100-5"), page.markers())
        assertEquals(View.GONE, page.v(R.id.search_hint_poi_group).visibility)
    }

    @Test
    fun recreatedSearchPageKeepsItsCity() {
        openSearch()
        // single() also checks that the recreated activity holds only one search fragment.
        val page = controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<RoverNormalSearchFragment>().single()
        settle()
        assertEquals("北京", (page.v(R.id.map_search_city_hint) as TextView).text.toString())
    }

    @Test
    fun answersAfterTheSearchPageClosedAreDropped() {
        // The latch is closed before the page opens, so the search issued by the click stays held
        // until after the destroy; its late answer must neither crash nor fill searchResultItems.
        val gate = Gate.install().apply { latch = CountDownLatch(1) }
        val page = openSearch()
        assertEquals(emptyList<Throwable>(), crashesDuring {
            (page.v(R.id.map_search_edittext) as TextView).text = "博物"
            page.v(R.id.search_right_do).performClick()
            controller.pause().stop().destroy()
            gate.latch!!.countDown()
            settle(500)
        })
        assertNull(page.searchResultItems)
    }

    @Test
    fun searchShowsResultsAndMarkersACardWithCollectAndBackToResults() {
        // Signed out at first, so the first collect tap below only logs in and the second one
        // collects.
        signIn(false)
        val page = openSearch()
        page.search("东城区")
        waitUntil { page.rows(R.id.search_result_poi_recycler).size == 6 }
        assertEquals(View.VISIBLE, page.v(R.id.search_result_poi_group).visibility)
        assertEquals(listOf("故宫博物院", "天坛公园", "南锣鼓巷", "中国国家博物馆", "全聚德烤鸭店", "簋街").sorted(),
            page.rows(R.id.search_result_poi_recycler).sorted())
        // Points 1 to 7 without 3 give six guids: one marker for each of the six results.
        assertEquals((1..7).filter { it != 3 }.map { "p-110100-$it" }.sorted(), page.markers())

        page.clickRow(R.id.search_result_poi_recycler, "天坛公园")
        settle()
        assertEquals(View.VISIBLE, page.v(R.id.map_detail_view_group).visibility)
        assertEquals(View.GONE, page.v(R.id.search_result_poi_group).visibility)
        assertEquals("天坛公园", page.card(R.id.gallery_card_title))
        assertEquals("收藏", page.card(R.id.gallery_card_collect))
        assertEquals(18f, page.aMap!!.cameraPosition.zoom)

        page.v(R.id.gallery_card_collect).performClick()
        settle()
        assertTrue(LocalAccountService.isLogin())
        waitUntil { dataService.currentUserInfo() != null }
        page.v(R.id.gallery_card_collect).performClick()
        waitUntil { page.card(R.id.gallery_card_collect) == "已收藏" }
        assertEquals("153", page.card(R.id.gallery_card_collect_count))

        page.v(R.id.map_bottom_gallery_close).performClick()
        settle()
        assertEquals(View.GONE, page.v(R.id.map_detail_view_group).visibility)
        assertEquals(View.VISIBLE, page.v(R.id.search_result_poi_group).visibility)
        assertEquals(6, page.markers().size)
        // A fresh search for the same point shows the collected state and count again, so they
        // outlive the earlier result list.
        page.search("天坛")
        waitUntil { page.rows(R.id.search_result_poi_recycler) == listOf("天坛公园") }
        page.clickRow(R.id.search_result_poi_recycler, "天坛公园")
        settle()
        assertEquals("已收藏", page.card(R.id.gallery_card_collect))
        assertEquals("153", page.card(R.id.gallery_card_collect_count))
    }

    @Test
    fun recentSearchesAreShownClickedAndCleared() {
        // Each openSearch starts a new page, so the history shown comes from storage rather than
        // from the earlier page.
        openSearch().search("故宫")
        val page = openSearch()
        assertEquals(View.VISIBLE, page.v(R.id.search_recent_group).visibility)
        assertEquals(listOf("故宫"), page.rows(R.id.search_history_recycler))
        page.clickRow(R.id.search_history_recycler, "故宫")
        waitUntil { page.rows(R.id.search_result_poi_recycler) == listOf("故宫博物院") }
        assertEquals("故宫", (page.v(R.id.map_search_edittext) as TextView).text.toString())

        val again = openSearch()
        again.v(R.id.search_clear_do).performClick()
        assertEquals(View.GONE, again.v(R.id.search_recent_group).visibility)
        assertEquals(emptyList<String>(), openSearch().rows(R.id.search_history_recycler))
    }

    @Test
    fun recentSearchesKeepEachWordOnceNewestFirstAndSkipBlankWords() {
        val page = openSearch()
        page.search("  ")
        assertEquals("", KeyValueCache.getString("rover_recent_search", ""))
        assertEquals(View.GONE, page.v(R.id.search_result_poi_group).visibility)
        page.search("故宫")
        page.search("天坛")
        // After 故宫, 天坛 and 故宫 the stored value is 故宫;天坛: the repeated word moves to the front
        // instead of being stored twice.
        page.search("故宫")
        assertEquals("故宫;天坛", KeyValueCache.getString("rover_recent_search", ""))
        assertEquals(listOf("故宫", "天坛"), openSearch().rows(R.id.search_history_recycler))
    }

    @Test
    fun failingServerShowsNoResultsButKeepsTheWord() {
        val page = openSearch()
        // Set after openSearch, so the page opens normally and only the search meets the failing
        // backend.
        RoverBackend.offline = true
        page.search("故宫")
        settle(500)
        assertEquals(View.GONE, page.v(R.id.search_result_poi_group).visibility)
        assertNull((page.v(R.id.search_result_poi_recycler) as RecyclerView).adapter)
        assertNull((page.v(R.id.search_hint_poi_recycler) as RecyclerView).adapter)
        assertTrue(page.markers().isEmpty())
        assertEquals("故宫", KeyValueCache.getString("rover_recent_search", ""))
    }
}
