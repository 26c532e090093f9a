/*
 * Robolectric tests that drive the map tab's list through the running app. Each test launches with
 * startApp, and usually waits until the two card columns hold the expected count. It then clicks
 * views, sends a synthetic pull-up drag or listens for local broadcasts, and asserts on texts,
 * started intents and the refresh layout's load-more flag. Private helpers read the cards back
 * from the two columns, find the refresh footer, read the layout's private flag by reflection, and
 * record broadcasts. Some tests change shared static state first: RoverBackend.offline, the
 * rover.location property, the config holder and the sign-in state. Later steps depend on that
 * state.
 */
package com.eltatra

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.Request
import com.cytavel.middleware.tablibrary.manager.TabManager
import com.cytavel.platform.service.account.LocalAccountService
import com.cytavel.user.service.actions.model.UserModuleInitConfig
import com.cytavel.userbundle.utils.UserModuleConfigHolder
import com.eltatra.app.MainActivity
import com.eltatra.backend.RoverBackend
import com.eltatra.business.album.fragment.RoverHomeFragment
import com.eltatra.business.cityselect.RoverCitySelectActivity
import com.eltatra.business.fragment.RoverTabMapFragment
import com.eltatra.business.map.RoverMapDetailActivity
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.normal.RoverNormalSearchActivity
import com.eltatra.business.widget.RoverMapDescItemView
import com.eltatra.business.widget.RoverStepAnimViewGroup
import com.eltatra.business.widget.RoverTravelMapScrollView
import com.eltatra.support.scope.model.ProvinceItem
import com.hello.rover.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class MapTabListTest {
    /**
     * single() fails the test when the activity hosts no map fragment or more than one.
     */
    private fun tab(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<RoverTabMapFragment>().single()

    /** The list's cards in reading order (left, right, left, ...). */
    private fun cards(a: Activity): List<RoverMapDescItemView> {
        val l = a.findViewById<LinearLayout>(R.id.left_area)
        val r = a.findViewById<LinearLayout>(R.id.right_area)
        // For each row, this takes the left card and then the right one. Past the end of the
        // shorter column, getChildAt returns null and listOfNotNull drops it. So 3 left and 2
        // right cards give L0, R0, L1, R1, L2. Two columns of 10 give 20 cards in alternating
        // order.
        return (0 until maxOf(l.childCount, r.childCount)).flatMap { listOfNotNull(l.getChildAt(it), r.getChildAt(it)) }
            .map { it as RoverMapDescItemView }
    }

    /**
     * This is an extension on View, so the same lookup reads a card's fields and the fragment
     * root's fields. It fails when no view has the id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun names(a: Activity) = cards(a).map { it.text(R.id.map_item_name) }

    private fun refresh(a: Activity) = a.findViewById<SmartRefreshLayout>(R.id.rover_tab_find_refreshView)

    /**
     * Only the layout's direct children are searched, and exactly one of them must be a
     * ClassicsFooter.
     */
    private fun footer(a: Activity) = refresh(a).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
        .filterIsInstance<ClassicsFooter>().single()

    /**
     * The load-more state is read from the library's private field enableLoadMore. If that field
     * is renamed, getDeclaredField throws and every test using this helper fails.
     */
    private fun loadMoreEnabled(a: Activity) =
        SmartRefreshLayout::class.java.getDeclaredField("enableLoadMore").apply { isAccessible = true }.get(refresh(a)) as Boolean

    /** Scrolls the list to its end and drags it further up. */
    private fun pullUp(a: Activity) {
        val sv = a.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)
        // The scroll view moves by its content's full height, so the list sits at its end before
        // the drag starts.
        sv.scrollTo(0, sv.getChildAt(0).height)
        val r = refresh(a)
        val t = SystemClock.uptimeMillis()
        val x = r.width / 2f
        // The drag starts 10 px above the refresh layout's bottom edge, centred horizontally.
        val y = r.height - 10f
        // This is down, move and up, with the finger 150 px higher for the last two events: an
        // upward drag. For a layout 1000 px tall, down is at y=990 and move and up are at y=840.
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f)) {
            // All three events share the same down and event time t and carry no meta state.
            r.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y - dy, 0))
        }
    }

    /**
     * The default of 20 is the first page's card count that the tests assert.
     */
    private fun startWithList(count: Int = 20): MainActivity {
        val a = startApp()
        // This returns only when the count equals count exactly. A first page with more or fewer
        // cards never meets the condition.
        waitUntil { cards(a).size == count }
        return a
    }

    /**
     * This registers with the activity's LocalBroadcastManager for the ping and unping actions.
     */
    private fun receiver(a: Activity): MutableList<String> {
        val got = ArrayList<String>()
        val filter = IntentFilter().apply { addAction("com.eltatra.action.ping"); addAction("com.eltatra.action.unping") }
        LocalBroadcastManager.getInstance(a).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent) {
                // An entry is the action's last dot segment, a colon and the mapId extra. For
                // example, the ping action for m-110100-1 gives "ping:m-110100-1", and a missing
                // extra gives "ping:null".
                got.add("${i.action!!.substringAfterLast('.')}:${i.getStringExtra("mapId")}")
            }
        }, filter)
        // The list fills as broadcasts arrive, so callers wait on its size before reading it.
        return got
    }

    @Test
    fun launcherRegistersTabsAndShowsMapTab() {
        val a = startApp()
        val infos = TabManager.getInstance().getTabInfoList()
        // Tabs are registered in the order home, then map. Index 1 is the map tab, and its page
        // factory builds the map fragment.
        assertEquals(listOf("home", "map"), infos.map { it.tag })
        assertEquals("地图", infos[1].tabSelected.text)
        assertEquals(R.mipmap.rover_tabbar_map_selected, infos[1].tabSelected.imageRes)
        assertTrue(TabManager.getInstance().getTab(1)!!.createPage() is RoverTabMapFragment)
        val map = tab(a)
        assertTrue(map.isVisible && map.requireView().findViewById<View>(R.id.rover_root_map).isShown)
        // settle() runs before the panel's stop margins are read. The check expects the SHOW_SMALL
        // margin to be positive and below the laid-out page height.
        settle()
        val panel = map.requireView().findViewById<RoverStepAnimViewGroup>(R.id.rover_map_search_recommend_group)
        assertTrue("the panel's lowest stop lies on the page", panel.marginMap[RoverStepAnimViewGroup.SHOW_SMALL]!! in 1 until map.requireView().height)
        // The home tab is found by its label text, and single() requires exactly one view in the
        // window to show that text.
        val tabs = ArrayList<View>().also { a.window.decorView.findViewsWithText(it, "首页", View.FIND_VIEWS_WITH_TEXT) }
        tabs.single().performClick()
        settle()
        // Switching to the home tab shows the home fragment and hides the map fragment, and does
        // not remove it.
        assertTrue(a.supportFragmentManager.fragments.filterIsInstance<RoverHomeFragment>().single().isVisible)
        assertFalse(map.isVisible)
    }

    @Test
    fun mapTabShowsCityAndFirstPageAndCardOpensDetail() {
        val a = startWithList()
        assertEquals("北京", a.findViewById<View>(R.id.rover_tab_map_fragment).text(R.id.city_name))
        // Glide stores its Request as the image view's tag. Its private model field is read by
        // reflection to check which flag address was loaded.
        val flag = a.findViewById<ImageView>(R.id.country_icon).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        assertEquals("https://img.example.com/flag/cn.png",
            flag.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(flag))
        // Ten children on the left means the 20 cards split evenly between the columns.
        assertEquals(10, a.findViewById<LinearLayout>(R.id.left_area).childCount)
        // Names cycle through eight suffixes after the city prefix. Anything from the first space
        // on is cut off. For n = 9, (9-1) % 8 = 0, so the ninth card is the second 经典一日游. Its full
        // name, "北京经典一日游 2", is checked below.
        assertEquals((1..20).map { n -> listOf("经典一日游", "漫步路线", "美食地图", "人文之旅", "周末打卡", "夜游指南", "亲子出行", "摄影机位")[(n - 1) % 8] },
            names(a).map { it.removePrefix("北京").substringBefore(' ') })
        val first = cards(a)[0]
        assertEquals("北京经典一日游", first.text(R.id.map_item_name))
        assertEquals("故宫博物院 · 天坛公园 · 颐和园", first.text(R.id.map_item_desc))
        assertEquals("北京", first.text(R.id.address_info))
        assertEquals("小明", first.text(R.id.map_item_user_name))
        assertEquals("11", first.text(R.id.map_item_collect_count))
        assertEquals("120", first.text(R.id.right_top_label_name))
        assertEquals("北京经典一日游 2", cards(a)[8].text(R.id.map_item_name))
        // Card 1 is the first card in the right column. Its id m-110100-2 shows that reading order
        // follows map ids 1, 2 and so on.
        cards(a)[1].performClick()
        // nextStartedActivity consumes the recorded intent, so each such call sees the next start.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(RoverMapDetailActivity::class.java.name, started.component!!.className)
        assertEquals("m-110100-2", started.getStringExtra("mapID"))
        assertEquals("topic", started.getStringExtra("from"))
    }

    @Test
    fun pullUpAppendsNextPageAndStopsAtLast() {
        val a = startWithList()
        assertTrue(loadMoreEnabled(a))
        pullUp(a)
        // The footer is visible right after the drag, before the next page arrives.
        assertEquals(View.VISIBLE, footer(a).visibility)
        // The second page adds 6 cards, for 26 in total, split 13 and 13.
        waitUntil { cards(a).size == 26 }
        assertEquals(13, a.findViewById<LinearLayout>(R.id.right_area).childCount)
        // Index 20 is card 21. (21-1) % 8 = 4 gives 周末打卡, and this is its third occurrence (cards
        // 5, 13 and 21), hence " 3".
        assertEquals("北京周末打卡 3", names(a)[20])
        assertEquals(View.GONE, footer(a).visibility)
        // After the last page, load-more is switched off. The second pull below therefore neither
        // shows the footer nor adds cards.
        assertFalse(loadMoreEnabled(a))
        pullUp(a)
        settle()
        assertEquals(26, cards(a).size)
        assertEquals(View.GONE, footer(a).visibility)
    }

    @Test
    fun cityButtonOpensCitySelectAndChosenCityReloadsTab() {
        val a = startWithList()
        a.findViewById<View>(R.id.ll_city_select_button).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(RoverCitySelectActivity::class.java.name, intent.component!!.className)
        // The select activity is built from the captured intent, so it receives the same extras
        // the tab sent.
        val select = Robolectric.buildActivity(RoverCitySelectActivity::class.java, intent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rover_city_list)
        // The test waits until adapter position 3 has a view holder before it reads row 1, which
        // must be 上海.
        waitUntil { list.findViewHolderForAdapterPosition(3) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("上海", row.text(R.id.rover_row_title))
        row.performClick()
        // Picking a row finishes the select activity. The tab then reloads for the new city.
        assertTrue(select.isFinishing)
        waitUntil { names(a).firstOrNull() == "上海经典一日游" }
        assertEquals("上海", a.findViewById<View>(R.id.rover_tab_map_fragment).text(R.id.city_name))
        // Eight cards is fewer than a full page of 20, and load-more stays off for this city.
        assertEquals(8, cards(a).size)
        assertFalse(loadMoreEnabled(a))
    }

    @Test
    fun collectFromListNeedsLoginThenPingsAndUncollects() {
        // Starting from signIn(false), the first collect click leaves the count, the icon and the
        // broadcasts unchanged. Afterwards isLogin() reports true.
        signIn(false)
        val a = startWithList()
        val got = receiver(a)
        val card = cards(a)[0]
        val group = card.findViewById<View>(R.id.map_item_collect_group)
        // This reads the resource id that the icon's background drawable was created from, through
        // its Robolectric shadow.
        fun icon() = shadowOf(card.findViewById<ImageView>(R.id.map_item_collect_icon).background).createdFromResId
        group.performClick()
        assertTrue(LocalAccountService.isLogin())
        settle()
        assertEquals("11", card.text(R.id.map_item_collect_count))
        assertEquals(R.mipmap.rover_uncollect_icon, icon())
        assertTrue(got.isEmpty())
        // The second click waits until dataService has user info. With that info, a collect sends
        // ping and the count goes from 11 to 12. A further click sends unping and the count
        // returns to 11.
        waitUntil { dataService.currentUserInfo() != null }
        group.performClick()
        waitUntil { got.size == 1 }
        settle()
        assertEquals(listOf("ping:m-110100-1"), got)
        assertEquals("12", card.text(R.id.map_item_collect_count))
        assertEquals(R.mipmap.rover_collect_icon, icon())
        group.performClick()
        waitUntil { got.size == 2 }
        settle()
        assertEquals("unping:m-110100-1", got[1])
        assertEquals("11", card.text(R.id.map_item_collect_count))
        assertEquals(R.mipmap.rover_uncollect_icon, icon())
    }

    @Test
    fun searchBarOpensSearchForCurrentCity() {
        val a = startWithList()
        // The search bar's hint shows the current city's name.
        assertEquals("北京", a.findViewById<View>(R.id.rover_tab_map_fragment).text(R.id.map_search_city_hint))
        a.findViewById<View>(R.id.tab_bottom_search_view).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(RoverNormalSearchActivity::class.java.name, intent.component!!.className)
        // The current city travels to search as a ProvinceItem extra named "province".
        val city = intent.getSerializableExtra("province") as ProvinceItem
        assertEquals("110100" to "北京", city.guid to city.name)
    }

    @Test
    fun userModuleConfigHolderKeepsConfig() {
        val config = UserModuleInitConfig().apply { loginProtocolLink = "x" }
        UserModuleConfigHolder.setConfig(config)
        val got = UserModuleConfigHolder.getConfig()
        // The holder returns the same instance it was given.
        assertTrue(got === config)
        assertEquals("x", got!!.loginProtocolLink)
        UserModuleConfigHolder.setConfig(UserModuleInitConfig())
        // A fresh config comes with a non-null default protocol link that has a fixed prefix.
        assertTrue(UserModuleConfigHolder.getConfig()!!.loginProtocolLink!!.startsWith("https://m.mobility.example/"))
        // Setting null clears the holder. This state is static, so it outlives the test.
        UserModuleConfigHolder.setConfig(null)
        assertNull(UserModuleConfigHolder.getConfig())
    }

    @Test
    fun failedNextPageFinishesAndIsAskedAgain() {
        val a = startWithList()
        // Going offline after the first page makes the next page fail.
        RoverBackend.offline = true
        pullUp(a)
        // A failed page hides the footer, keeps the 20 cards and leaves load-more enabled. The
        // next pull therefore asks for the same page again.
        waitUntil { footer(a).visibility == View.GONE }
        assertEquals(20, cards(a).size)
        assertTrue(loadMoreEnabled(a))
        RoverBackend.offline = false
        pullUp(a)
        waitUntil { cards(a).size == 26 }
        assertEquals("北京周末打卡 3", names(a)[20])
    }

    @Test
    fun failedFirstPageLeavesListEmpty() {
        // Offline before launch, the first page fails. The city name still appears, no cards show
        // and load-more stays off.
        RoverBackend.offline = true
        val a = startApp()
        waitUntil { a.findViewById<View>(R.id.rover_tab_map_fragment).text(R.id.city_name) == "北京" }
        settle()
        assertEquals(0, cards(a).size)
        assertFalse(loadMoreEnabled(a))
    }

    @Test
    fun cityWithoutMapsFinishesPullAtOnce() {
        // The location is given as "lat,lon,citycode". Here the code 330100 makes the tab open on
        // 杭州.
        System.setProperty("rover.location", "30.2741,120.1551,330100")
        try {
            val a = startApp()
            waitUntil { a.findViewById<View>(R.id.rover_tab_map_fragment).text(R.id.city_name) == "杭州" }
            // Load-more must be enabled before the pull, so the footer check below sees the tab's
            // own response to it.
            waitUntil { loadMoreEnabled(a) }
            pullUp(a)
            // For a city with no maps, the pull finishes at once: the footer is already gone with
            // no wait.
            assertEquals(View.GONE, footer(a).visibility)
            settle()
            assertEquals(0, cards(a).size)
        } finally {
            // Clearing the property in finally keeps it from leaking into later tests in the same
            // JVM.
            System.clearProperty("rover.location")
        }
    }

    @Test
    fun convertDataDefaultsMissingTopicAndList() {
        val map = tab(startApp())
        // Null input converts to an empty list.
        assertTrue(map.convertData(null).isEmpty())
        val item = map.convertData(listOf(PoiKeywordsData())).single()
        // A keywords item with no fields set converts to null id and title and zero counts.
        assertEquals(listOf(null, null, 0, 0, 0), listOf(item.mapId, item.title, item.viewNum, item.initialViewNum, item.initialCollectionNum))
    }
}
