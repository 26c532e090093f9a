/*
 * Robolectric tests of the map detail page, driven through real activities, the gallery
 * RecyclerView, the AMap MapView and a test backend. DetailKit advances the main looper in 50ms
 * virtual steps, taps views, finds dialog buttons by text and records ping broadcasts. The tests
 * cover cards, markers and tracks, selection syncing between cards and markers, and collecting
 * from each channel. They also cover recovery after the backend goes offline, the fragment's merge
 * helpers, and the ding and cancel requests built for each kind of point.
 */
package com.eltatra

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.cytavel.networking.http.core.HiNetwork
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.DetailKit.broadcasts
import com.eltatra.DetailKit.descendants
import com.eltatra.DetailKit.dialogButton
import com.eltatra.DetailKit.frames
import com.eltatra.DetailKit.tapView
import com.eltatra.backend.RoverBackend
import com.eltatra.business.map.RoverGalleryAdapter
import com.eltatra.business.map.RoverMapDetailActivity
import com.eltatra.business.map.fragment.RoverMapDetailFragment
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.repo.api.RoverApi
import com.eltatra.business.repo.model.api.RoverCancelDingRequest
import com.eltatra.business.repo.model.api.RoverDingRequest
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.search.model.DingObjectInfo
import com.eltatra.business.widget.RoverMapDescItemView
import com.hello.rover.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the detail page tests. */
internal object DetailKit {
    /** Runs the main looper with its clock moving (scrolls, frames) until [cond] holds. */
    fun frames(cond: () -> Boolean = { false }, ms: Long = 1500) {
        // The deadline is in real wall time, so each pass sleeps 5ms and advances the looper 50ms
        // of virtual time. With the default condition the loop runs the full ms: for 1500ms that
        // is at most about 300 passes, or 15 virtual seconds.
        val end = System.currentTimeMillis() + ms
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun tapView(v: View?) {
        // Throws if the view was not found; the frames call that follows lets click handlers,
        // animations and callbacks finish.
        v!!.performClick()
        frames()
    }

    /**
     * Returns the view and every view below it, in pre-order.
     */
    fun descendants(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Taps the first TextView in the latest dialog whose text equals text, and throws if there is
     * none.
     */
    fun dialogButton(text: String) =
        tapView(descendants(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text == text })

    /** Records the ping/unping broadcasts as "ping <mapId>". */
    fun broadcasts(): MutableList<String> {
        val got = ArrayList<String>()
        // The receiver stays registered for the rest of the test. Entries arrive only as the main
        // looper delivers them, so callers wait with frames.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            // E.g. action com.eltatra.action.ping with extra mapId m-110100-1 is recorded as "ping
            // m-110100-1".
            override fun onReceive(c: Context?, i: Intent) { got.add(i.action!!.substringAfterLast('.') + " " + i.getStringExtra("mapId")) }
        }, IntentFilter().apply { addAction("com.eltatra.action.ping"); addAction("com.eltatra.action.unping") })
        return got
    }
}

/**
 * A fixed 360x720dp screen keeps the layout positions used below independent of the default
 * device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class MapDetailTest {
    /**
     * setup drives the activity through create, start and resume and makes it visible.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(RoverMapDetailActivity::class.java, intent).setup()

    /**
     * Starts the detail page from the main activity, opens the intent that start queued, and waits
     * up to 5s for the gallery to get cards.
     */
    private fun start(mapId: String, from: String): Activity {
        val main = startApp()
        RoverMapDetailActivity.start(main, mapId, from)
        return open(shadowOf(main).nextStartedActivity).get().also { frames({ titles(it).isNotEmpty() }, 5000) }
    }

    private fun gallery(a: Activity) = a.findViewById<RecyclerView>(R.id.rover_map_gallery_recycler)
    /**
     * Stays empty until the adapter is a RoverGalleryAdapter, which lets the wait loops poll it.
     */
    private fun titles(a: Activity) = (gallery(a).adapter as? RoverGalleryAdapter)?.items?.map { it.title } ?: emptyList()
    private fun cardView(a: Activity, i: Int): View {
        // Waits for the card to be laid out; the !! below fails if it has not appeared within
        // 1.5s.
        frames({ gallery(a).findViewHolderForLayoutPosition(i) != null })
        return gallery(a).findViewHolderForLayoutPosition(i)!!.itemView
    }
    private fun card(a: Activity, i: Int, id: Int) = cardView(a, i).findViewById<TextView>(id)
    private fun map(a: Activity) = a.findViewById<MapView>(R.id.rover_root_map).map
    private fun zIndex(a: Activity, title: String) = map(a).getMapScreenMarkers().first { it.title == title }.zIndex
    /**
     * Assumes the detail fragment is the activity's first fragment.
     */
    private fun fragment(a: Activity) = (a as RoverMapDetailActivity).supportFragmentManager.fragments[0] as RoverMapDetailFragment

    @Test
    fun mapDetailShowsCardsMarkersTracksAndSelectionFollows() {
        signIn(false)
        val a = start("m-110100-1", "topic")
        assertEquals(listOf("北京经典一日游", "故宫博物院", "天坛公园", "颐和园"), titles(a))
        assertEquals(listOf("p-110100-1", "p-110100-2", "p-110100-3"), map(a).getMapScreenMarkers().mapNotNull { it.title }.sorted())
        // Two polylines join consecutive points: latitude 39.9163 to 39.8822, then 39.8822 to
        // 39.9999.
        assertEquals(listOf(listOf(39.9163, 39.8822), listOf(39.8822, 39.9999)),
            fragment(a).polylineOverlayList.map { p -> p.allPoints().map { it.latitude } })
        assertEquals("故宫博物院", card(a, 1, R.id.gallery_card_title).text)
        tapView(cardView(a, 1))
        // Selecting card 1 raises marker p-110100-1 to SELECT_ZINDEX and leaves the others at
        // NORMAL_ZINDEX.
        assertEquals(RoverMapDetailFragment.SELECT_ZINDEX, zIndex(a, "p-110100-1"), 0f)
        assertEquals(RoverMapDetailFragment.NORMAL_ZINDEX, zIndex(a, "p-110100-3"), 0f)
        val m = map(a).getMapScreenMarkers().first { it.title == "p-110100-3" }
        val p = map(a).projection.toScreenLocation(m.position!!)
        // Taps half the icon bitmap's height above the marker's projected screen position.
        val y = (p.y - m.options.icon!!.bitmap!!.height / 2).toFloat()
        val t = SystemClock.uptimeMillis()
        val mapView = a.findViewById<MapView>(R.id.rover_root_map)
        // A DOWN and an UP at the same place and time form a tap on the map.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x.toFloat(), y, 0))
        frames()
        // The marker tap scrolls the gallery until card 3 is the first fully visible card.
        assertEquals(3, (gallery(a).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        assertEquals(RoverMapDetailFragment.SELECT_ZINDEX, zIndex(a, "p-110100-3"), 0f)
        tapView(card(a, 3, R.id.gallery_card_navigate))
        // Decoded so that the percent-encoded name compares as plain text.
        assertEquals("geo:39.9999,116.2755?q=39.9999,116.2755(颐和园)", Uri.decode(shadowOf(a).nextStartedActivity.dataString))
    }

    @Test
    fun myMapByActionRemovesPointAfterConfirm() {
        // Resolving the implicit action first checks that it routes to RoverMapDetailActivity; the
        // page then opens from the mapID and from extras.
        signIn(true)
        val intent = Intent("com.eltatra.map.detail").putExtra("mapID", "m-u1001").putExtra("from", "my")
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        assertEquals(RoverMapDetailActivity::class.java.name, info!!.activityInfo.name)
        val a = open(intent).get()
        frames({ titles(a).isNotEmpty() }, 5000)
        assertEquals(listOf("故宫博物院", "全聚德烤鸭店", "北京漫步路线"), titles(a))
        // On a my-channel page, collect on card 0 asks for confirmation, and confirming removes
        // that card.
        tapView(card(a, 0, R.id.gallery_card_collect))
        dialogButton("确认")
        frames({ titles(a).size == 2 }, 5000)
        assertEquals(listOf("全聚德烤鸭店", "北京漫步路线"), titles(a))
    }

    @Test
    fun topicCollectLogsInFirstThenPingsTheMapTab() {
        signIn(false)
        val main = startApp()
        // Looks up this map's card in the main activity, which stays alive behind the detail page.
        fun tabCard() = descendants(main.window.decorView).filterIsInstance<RoverMapDescItemView>().firstOrNull { it.data?.mapId == "m-110100-1" }
        frames({ tabCard() != null }, 5000)
        fun tabCount() = tabCard()!!.findViewById<TextView>(R.id.map_item_collect_count).text.toString()
        // Read before any change; the toInt in the +1 check below needs the count to be plain
        // digits.
        val count = tabCount()
        // Registered before the page opens, so no ping is missed.
        val sent = broadcasts()
        RoverMapDetailActivity.start(main, "m-110100-1", "topic")
        val a = open(shadowOf(main).nextStartedActivity).get()
        frames({ titles(a).isNotEmpty() }, 5000)
        tapView(card(a, 0, R.id.gallery_card_collect))
        // After the first tap the user is logged in, yet the label still reads 收藏.
        assertTrue(LocalAccountService.isLogin())
        assertEquals("收藏", card(a, 0, R.id.gallery_card_collect).text)
        // Waits until the data service reports a user before the collecting tap.
        waitUntil { dataService.currentUserInfo() != null }
        tapView(card(a, 0, R.id.gallery_card_collect))
        frames({ sent.isNotEmpty() })
        // The collect prompt shows 旅图已收藏 with its confirm button hidden.
        assertEquals("旅图已收藏", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.collect_prompt_title).text)
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.collect_prompt_confirm).visibility)
        assertEquals("已收藏", card(a, 0, R.id.gallery_card_collect).text)
        assertEquals((count.toInt() + 1).toString(), tabCount())
        tapView(card(a, 0, R.id.gallery_card_collect))
        frames({ sent.size == 2 })
        // One ping on collect and one unping on uncollect, both for this map.
        assertEquals(listOf("ping m-110100-1", "unping m-110100-1"), sent)
        assertEquals("收藏", card(a, 0, R.id.gallery_card_collect).text)
        assertEquals(count, tabCount())
    }

    @Test
    fun collectChannelTogglesPointAndRemovesMapAfterConfirm() {
        signIn(true)
        val a = start("m-110100-2", "collect")
        assertEquals("南锣鼓巷", card(a, 1, R.id.gallery_card_title).text)
        assertEquals("收藏", card(a, 1, R.id.gallery_card_collect).text)
        tapView(card(a, 1, R.id.gallery_card_collect))
        frames({ card(a, 1, R.id.gallery_card_collect).text == "已收藏" })
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("已加入我的旅图", prompt.findViewById<TextView>(R.id.collect_prompt_title).text)
        tapView(prompt.findViewById(R.id.collect_prompt_confirm))
        // The started intent carries mapID m-u1001 and from my.
        assertEquals("m-u1001 my", shadowOf(a).nextStartedActivity.let { "${it.getStringExtra("mapID")} ${it.getStringExtra("from")}" })
        assertEquals("已收藏", card(a, 1, R.id.gallery_card_collect).text)
        assertEquals("已收藏", card(a, 0, R.id.gallery_card_collect).text)
        tapView(card(a, 0, R.id.gallery_card_collect))
        dialogButton("确认")
        frames({ card(a, 0, R.id.gallery_card_collect).text == "收藏" }, 5000)
        assertEquals("收藏", card(a, 0, R.id.gallery_card_collect).text)
        assertEquals("已收藏", card(a, 1, R.id.gallery_card_collect).text)
    }

    @Test
    fun failingServerLeavesDetailEmptyUntilResumeReloadsAndEachReloadDrawsTheTracksOnce() {
        signIn(false)
        val main = startApp()
        RoverBackend.offline = true
        RoverMapDetailActivity.start(main, "m-110100-1", "topic")
        val c = open(shadowOf(main).nextStartedActivity)
        frames()
        assertEquals(emptyList<String>(), titles(c.get()))
        assertEquals(0, map(c.get()).getMapScreenMarkers().size)
        RoverBackend.offline = false
        c.pause().resume()
        frames({ titles(c.get()).isNotEmpty() }, 5000)
        assertEquals(4, titles(c.get()).size)
        // Each later resume builds a new adapter and redraws exactly 2 polylines and 4 track
        // markers rather than adding to the old ones.
        repeat(2) {
            // The adapter instance is the reload signal: a new one means the reload has finished.
            val before = gallery(c.get()).adapter
            c.pause().resume()
            frames({ gallery(c.get()).adapter !== before }, 5000)
            assertEquals(2, fragment(c.get()).polylineOverlayList.size)
            // p-110100-2 appears twice because it ends the first track and starts the second.
            assertEquals(listOf("p-110100-1", "p-110100-2", "p-110100-2", "p-110100-3"), fragment(c.get()).trackMarkerList.map { it.uuid })
        }
    }

    @Test
    fun mergeCopiesTrackStateByRelIdAndFiltersPoints() {
        val f = RoverMapDetailFragment().apply { setInitData("m-u1001", "my") }
        fun ding(flag: Boolean) = DingObjectInfo().apply { dingFlag = flag }
        fun p(rel: String, flag: Boolean) = PointItem().apply { relId = rel; originGuid = "o$flag"; dingObjectInfo = ding(flag) }
        val tracks = listOf("a", "b", "").map { r -> RoverTrackItem().apply { relId = r } }
        f.mergeMapTrackListData(tracks, arrayListOf(p("a", false), p("a", true), p("", true)))
        assertEquals(listOf(true, null, null), tracks.map { it.dingObjectInfo?.dingFlag })
        assertEquals(listOf("otrue", null, null), tracks.map { it.originGuid })

        // An empty source leaves the target untouched.
        val target = arrayListOf(PointItem())
        f.mergeMapPointListData(target, arrayListOf())
        assertEquals(1, target.size)
        val source = arrayListOf(
            PointItem().apply { guid = "g0"; contentType = 7; dingObjectInfo = ding(true) },
            PointItem().apply { operationPoint = OperationPoint().apply { guid = "g1"; originGuid = "o1"; dingObjectInfo = ding(true) } },
            PointItem().apply { contentId = "c2"; dingObjectInfo = ding(true) },
            PointItem().apply { guid = "g3"; dingObjectInfo = ding(false) })
        // In the my channel the merge replaces the target with dinged points only. g0 (contentType
        // 7) and g3 (not dinged) are dropped, g1 takes guid and originGuid from its
        // operationPoint, and c2 takes its guid from contentId.
        f.mergeMapPointListData(target, source)
        assertEquals(listOf("g1 o1", "c2 null"), target.map { "${it.guid} ${it.originGuid}" })
        f.setInitData("m-110100-1", "topic")
        // In the topic channel the undinged g3 is kept, while the contentType 7 point is still
        // dropped.
        f.mergeMapPointListData(target, source)
        assertEquals(listOf("g1", "c2", "g3"), target.map { it.guid })
    }

    /**
     * Forwards every RoverApi call to api by delegation and records each ding and cancel request
     * after forwarding it.
     */
    private class Spy(val api: RoverApi) : RoverApi by api {
        val dings = ArrayList<RoverDingRequest>()
        val cancels = ArrayList<RoverCancelDingRequest>()
        override fun roverDing(request: RoverDingRequest) = api.roverDing(request).also { dings.add(request) }
        override fun roverCancelDing(request: RoverCancelDingRequest) = api.roverCancelDing(request).also { cancels.add(request) }
    }

    @Test
    fun dingAndCancelRequestsFollowViewTypeGuidAndTypeRules() {
        signIn(true)
        val spy = Spy(HiNetwork.create(RoverApi::class.java))
        // Registered in place of the plain RoverApi so that the data service's requests pass
        // through the spy.
        HiNetwork.register(RoverApi::class.java, spy)
        fun item(view: Int, op: Boolean, guid: String? = "p-110100-2", origin: String? = "p-110100-3", rel: String? = null) =
            PointItem().apply {
                viewType = view; objectType = 1; this.guid = guid; originGuid = origin; relId = rel; name = "n"; mapType = view
                if (op) operationPoint = OperationPoint()
            }
        // The five items: plain view 0; view 0 with an operation point and no originGuid; view 1;
        // view 2; and view 0 with an operation point, no guid or originGuid, and relId p-110100-4.
        val items = listOf(item(0, false), item(0, true, origin = null), item(1, false), item(2, false), item(0, true, null, null, "p-110100-4"))
        // The calls are asynchronous; the test waits for all five cancels before checking.
        items.forEach { dataService.ding(it) { _, _ -> } }
        items.forEach { dataService.cancelDing(it) { _, _ -> } }
        waitUntil { spy.cancels.size == 5 }
        // Item 1 becomes type 10 with its originGuid and a one-point list, and item 2 type 1 with
        // its guid. Items 3 and 4 become types 11 and 7 with originGuid and no points. Item 5
        // sends type 1 with a null id.
        assertEquals(listOf(
            "10 p-110100-3 [10 p-110100-3]", "1 p-110100-2 [1 p-110100-2]", "11 p-110100-3 null", "7 p-110100-3 null", "1 null [1 null]"),
            spy.dings.map { r -> r.contents.single().let { c -> "${c.objectType} ${c.objectId} " + c.points?.map { "${it.objectType} ${it.objectId}" } } })
        // mapType is copied from each item, which the helper sets equal to viewType.
        assertEquals(listOf(0, 0, 1, 2, 0), spy.dings.map { it.mapType })
        // Cancels use the same type and id as dings, except item 5, which uses its relId
        // p-110100-4.
        assertEquals(listOf("10 p-110100-3", "1 p-110100-2", "11 p-110100-3", "7 p-110100-3", "1 p-110100-4"),
            spy.cancels.map { r -> r.objects.single().let { "${it.objectType} ${it.objectId}" } })
        // Every request carries user u1001 and map m-u1001, whatever the item.
        assertEquals(setOf("u1001 m-u1001"), (spy.dings.map { "${it.userId} ${it.mapId}" } + spy.cancels.map { "${it.userId} ${it.mapId}" }).toSet())
    }
}
