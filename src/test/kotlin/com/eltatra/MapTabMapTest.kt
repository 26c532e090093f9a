/*
 * Robolectric tests of the map side of the map tab: markers, filters, the point card, route
 * building, the location permission flow and the map search request. openMap launches the app and
 * returns the fragment once its map reports screen markers. Extension helpers then move the
 * camera, tap a marker by turning its position into screen pixels, and click views. Each of these
 * helpers settles afterwards. recordMapSearches swaps the registered RoverApi for a dynamic proxy
 * that logs searchMap requests and forwards every call to the previous instance. Tests start from
 * signIn(true) or signIn(false), and the user's collected points and map id depend on that choice.
 */
package com.eltatra

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.LocationManager
import android.provider.Settings
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.cytavel.networking.http.core.HiNetwork
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.business.fragment.RoverTabMapFragment
import com.eltatra.business.map.RoverPointDetailActivity
import com.eltatra.business.map.marker.RoverMarkerFactory
import com.eltatra.business.map.marker.RoverMarkerLayoutHelper
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.repo.api.RoverApi
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.hello.rover.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class MapTabMapTest {
    /**
     * The getter fetches the application on every access, so it always refers to the current
     * test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun openMap(): RoverTabMapFragment {
        val f = startApp().supportFragmentManager.fragments.filterIsInstance<RoverTabMapFragment>().first()
        // Returning only after at least one marker is on screen gives every test a drawn first
        // set. It then settles once more before returning.
        waitUntil { f.aMap!!.getMapScreenMarkers().isNotEmpty() }
        settle(500)
        return f
    }

    /**
     * Titles are point guids such as p-110100-1. City markers use city codes such as 330100 as
     * titles.
     */
    private val RoverTabMapFragment.shown get() = aMap!!.getMapScreenMarkers().map { it.title }

    private fun RoverTabMapFragment.move(lat: Double, lon: Double, zoom: Float) {
        // Settling after the move lets the fragment's camera-change handling, such as searching
        // and redrawing, run before the next assertion.
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom))
        settle()
    }

    private fun RoverTabMapFragment.tap(title: String) {
        // first fails the test if no on-screen marker has the title.
        val m = aMap!!.getMapScreenMarkers().first { it.title == title }
        val p = aMap!!.projection.toScreenLocation(m.position!!)
        // The anchor's screen point is shifted to the icon's vertical centre. For an icon 80 px
        // tall with anchorV 1 (bottom anchor), y = p.y + 80 × (0.5 − 1) = p.y − 40.
        val y = p.y + m.options.icon!!.bitmap!!.height * (0.5f - m.options.anchorV)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and up at the same point form a tap delivered through the map view's own
            // touch handling.
            roverMapView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x.toFloat(), y, 0))
        }
        settle()
    }

    private fun RoverTabMapFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    private fun RoverTabMapFragment.click(id: Int) {
        view!!.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * The size is read from the marker's icon bitmap, so it can be compared with the layout
     * helper's sizes.
     */
    private fun size(m: Marker) = m.options.icon!!.bitmap!!.let { Size(it.width, it.height) }

    /** Clicks the tip's "去开启", then answers the permission request as the system does. */
    private fun askLocation(f: RoverTabMapFragment, result: Int) {
        f.click(R.id.rover_map_self_icon)
        val tip = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("「泡泡旅行」申请授权定位权限", shadowOf(tip).title)
        tip.getButton(BUTTON_POSITIVE).performClick()
        settle()
        // Granting happens before the result is delivered, so permission checks inside the
        // fragment agree with the result it receives.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = f.requireActivity()
        // Robolectric records the permission request and does not answer it. The result is
        // delivered by hand with the recorded request code.
        val request = shadowOf(activity).lastRequestedPermission
        // Exactly one permission, fine location, must be requested.
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        settle()
    }

    private fun recordMapSearches(): MutableList<RoverMapSearchRequest> {
        // The real instance is created before the proxy is registered. The proxy forwards to it,
        // so requests still get real answers.
        val server = HiNetwork.create(RoverApi::class.java)
        val list = ArrayList<RoverMapSearchRequest>()
        HiNetwork.register(RoverApi::class.java, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RoverApi::class.java)) { _, m, args ->
            if (m.name == "searchMap") list.add(args[0] as RoverMapSearchRequest)
            // Java's Proxy passes null args for methods without parameters, so an empty array
            // stands in for the spread.
            m.invoke(server, *(args ?: arrayOf()))
        } as RoverApi)
        return list
    }

    /** Each camera move searches the visible region; markers take the layout helper's sizes; below zoom 10 without points the cities show, and a city marker switches city. */
    @Test
    fun cameraMoveDrawsPointMarkersAndCityMarkers() {
        signIn(false)
        val f = openMap()
        val beijing = f.aMap!!.getMapScreenMarkers()
        // Five Beijing points are on screen at the opening camera, in this order.
        assertEquals(listOf("p-110100-1", "p-110100-2", "p-110100-4", "p-110100-5", "p-110100-10"), beijing.map { it.title })
        val helper = RoverMarkerLayoutHelper
        // Sizes follow list order: three big, one small and one tiny.
        assertEquals(listOf(helper.getBigSize(), helper.getBigSize(), helper.getBigSize(), helper.getSmallSize(), helper.getTinySize()), beijing.map(::size))
        f.move(31.2304, 121.4737, 13f)
        // At zoom 13 over Shanghai, every shown marker is a 310100 point.
        assertTrue(f.shown.toString(), f.shown.isNotEmpty() && f.shown.all { it!!.startsWith("p-310100-") })
        f.move(30.2741, 120.1551, 9f)
        // At zoom 9 with no points in view, city markers appear, titled by city code.
        assertTrue("city markers at zoom 9 without points: ${f.shown}", "330100" in f.shown)
        f.tap("330100")
        assertEquals("杭州", f.text(R.id.city_name))
        // After the city switch, the camera settles on the chosen city's coordinates.
        waitUntil { f.aMap!!.cameraPosition.target == LatLng(30.2741, 120.1551) }
    }

    /** The filter bar comes from the filter config; a choice re-runs the map search, 我的收藏 keeping the user's collected points only. */
    @Test
    fun filtersRerunTheMapSearch() {
        signIn(true)
        val f = openMap()
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.map_top_filter_scroll).visibility)
        val bar = f.view!!.findViewById<ViewGroup>(R.id.map_top_filter_group)
        val items = (0 until bar.childCount).map { bar.getChildAt(it) }
        // The first filter item is 我的收藏, followed by the configured categories.
        assertEquals(listOf("我的收藏", "景点", "美食", "人文"), items.map { it.findViewById<TextView>(R.id.filter_name).text.toString() })
        val all = f.shown
        items[2].performClick()
        waitUntil { f.shown != all }
        // Choosing item 2, 美食, narrows the shown points to 4, 6 and 10.
        assertEquals(listOf("p-110100-4", "p-110100-6", "p-110100-10"), f.shown)
        items[0].performClick()
        // 我的收藏 keeps only the signed-in user's collected points, 1 and 6.
        waitUntil { f.shown == listOf("p-110100-1", "p-110100-6") }
        items[0].performClick()
        // Clicking the chosen item again removes the filter and restores the unfiltered set.
        waitUntil { f.shown == all }
    }

    /** A point marker opens the bottom card, which collects after login, uncollects, navigates, opens the point page and closes. */
    @Test
    fun pointCardCollectsNavigatesOpensAndCloses() {
        signIn(false)
        val f = openMap()
        val activity: Activity = f.requireActivity()
        f.tap("p-110100-2")
        waitUntil { f.view!!.findViewById<View>(R.id.map_detail_view_group).visibility == View.VISIBLE }
        // The card opens after the tap, titled after the tapped point.
        assertEquals("天坛公园", f.text(R.id.gallery_card_title))
        // The picked big city marker keeps its size in the city page's select style.
        assertEquals(RoverMarkerLayoutHelper.getBigSize(), size(f.aMap!!.getMapScreenMarkers().first { it.title == "p-110100-2" }))
        assertEquals(RoverMarkerFactory.TYPE_CITY_BIG_SELECT, f.markerList!!.first { it.uuid == "p-110100-2" }.currentStyleType)
        // Before collecting, the card shows the label 收藏 and the point's count, 152.
        assertEquals(listOf("收藏", "152"), listOf(f.text(R.id.gallery_card_collect), f.text(R.id.gallery_card_collect_count)))
        f.click(R.id.gallery_card_collect)
        // As on the list, the first click only changes the login state, and the label stays 收藏.
        assertTrue(LocalAccountService.isLogin())
        assertEquals("收藏", f.text(R.id.gallery_card_collect))
        waitUntil { dataService.currentUserInfo() != null }
        f.click(R.id.gallery_card_collect)
        waitUntil { f.text(R.id.gallery_card_collect) == "已收藏" }
        // Collecting raises the count by one and switches the label to 已收藏. Uncollecting reverses
        // both.
        assertEquals("153", f.text(R.id.gallery_card_collect_count))
        f.click(R.id.gallery_card_collect)
        waitUntil { f.text(R.id.gallery_card_collect) == "收藏" }
        assertEquals("152", f.text(R.id.gallery_card_collect_count))
        f.click(R.id.gallery_card_navigate)
        val nav = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        // Navigation starts an ACTION_VIEW geo: intent that begins with the point's latitude and
        // longitude.
        assertTrue(nav.dataString, nav.dataString!!.startsWith("geo:39.8822,116.4066"))
        f.click(R.id.map_bottom_gallery_item)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(RoverPointDetailActivity::class.java.name, page.component!!.className)
        // The point page receives the point as a serializable PointItem extra named "item".
        assertEquals("p-110100-2", (page.getSerializableExtra("item") as PointItem).guid)
        f.click(R.id.map_bottom_gallery_close)
        assertEquals(View.GONE, f.view!!.findViewById<View>(R.id.map_detail_view_group).visibility)
        // After the card closes, the marker keeps the big size.
        assertEquals(RoverMarkerLayoutHelper.getBigSize(), size(f.aMap!!.getMapScreenMarkers().first { it.title == "p-110100-2" }))
        // A point that comes without collect info collects from none.
        f.showBottomDetailView(OperationPoint().apply { guid = "p-110100-3"; title = "颐和园" })
        f.click(R.id.gallery_card_collect)
        waitUntil { f.text(R.id.gallery_card_collect) == "已收藏" }
        // Collecting a point that has no count shows 1, so a missing count counts as zero.
        assertEquals("1", f.text(R.id.gallery_card_collect_count))
    }

    /** Route building: the new-line bar, picking points by marker taps, walk routes between them, close. */
    @Test
    fun routeBuildingPicksPointsAndCloses() {
        signIn(false)
        val f = openMap()
        val markers = f.aMap!!.getMapScreenMarkers().associateBy { it.title }
        f.showNewLineGroupView()
        settle()
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.map_new_line_view_group).visibility)
        // In new-line mode the recommend panel becomes INVISIBLE, while the new-line bar shows.
        assertEquals(View.INVISIBLE, f.view!!.findViewById<View>(R.id.rover_map_search_recommend_group).visibility)
        assertEquals(RoverTabMapFragment.MODE_NEW_LINE, f.currentMode)
        // Unpicked points take the new-line style 103, which draws no view: the picks come as the map reports taps.
        f.onMarkerClick(markers["p-110100-1"])
        f.onMarkerClick(markers["p-110100-2"])
        // Picks are indexed from 0 in tap order.
        assertEquals(listOf("p-110100-1" to 0, "p-110100-2" to 1), f.routerList.map { it.uuid to it.index })
        settle()
        // A settle after the second pick lets the walk-route answer arrive. That answer clears the
        // screen markers.
        assertTrue("the walk route answer clears the map", f.shown.isEmpty())
        f.onMarkerClick(markers["p-110100-1"])
        // Tapping a picked point again removes it, and the remaining pick moves down to index 0.
        assertEquals(listOf("p-110100-2" to 0), f.routerList.map { it.uuid to it.index })
        // The unpicked point returns to TYPE_NEW_LINE, and the remaining pick keeps
        // TYPE_NEW_LINE_PICKED.
        assertEquals(listOf(RoverMarkerFactory.TYPE_NEW_LINE, RoverMarkerFactory.TYPE_NEW_LINE_PICKED), listOf("p-110100-1", "p-110100-2").map { id -> f.markerList!!.first { it.uuid == id }.currentStyleType })
        f.click(R.id.new_line_close)
        assertEquals(View.GONE, f.view!!.findViewById<View>(R.id.map_new_line_view_group).visibility)
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.rover_map_search_recommend_group).visibility)
        assertEquals(RoverTabMapFragment.MODE_NORMAL, f.currentMode)
        // Closing the bar returns to normal mode, empties the pick list and redraws every point
        // that was shown before.
        assertTrue(f.routerList.isEmpty())
        assertTrue(f.shown.containsAll(markers.keys))
    }

    /** My location asks through the tip dialog and the permission, then shows the location marker; show-all returns to the city's points. */
    @Test
    fun myLocationMarkerThenShowAllPoints() {
        signIn(false)
        val f = openMap()
        askLocation(f, PackageManager.PERMISSION_GRANTED)
        // The location marker is recognised by its cur_position icon resource.
        val location = f.aMap!!.getMapScreenMarkers().filter { it.options.icon?.resId == R.drawable.cur_position }
        assertEquals(listOf(LatLng(39.9087, 116.3975)), location.map { it.position })
        f.click(R.id.rover_map_global_icon)
        assertTrue("the city's points after show-all: ${f.shown}", f.shown.contains("p-110100-1"))
        assertTrue(f.aMap!!.getMapScreenMarkers().none { it.options.icon?.resId == R.drawable.cur_position })
        // Show-all removes the location marker and moves the camera target to 39.9042, 116.4074.
        assertEquals(LatLng(39.9042, 116.4074), f.aMap!!.cameraPosition.target)
    }

    /** Refused with the location service off, the location-service dialog opens the location settings. */
    @Test
    fun refusedWithLocationOffShowsLocationServiceDialog() {
        signIn(false)
        val f = openMap()
        // The shadow LocationManager reports location as disabled, so refusing the permission
        // leads to the location-service dialogs.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        askLocation(f, PackageManager.PERMISSION_DENIED)
        val settings = ShadowDialog.getLatestDialog()
        // This walks the dialog's view tree recursively and collects every Button, so the cancel
        // button can be found by its text.
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()
        buttons(settings.window!!.decorView).first { it.text == "取消" }.performClick()
        settle()
        // After cancelling, the latest dialog is a second one that is showing. Its agreement_tv
        // opens the system location settings.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.agreement_tv).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(f.requireActivity()).nextStartedActivity.action)
        assertTrue(f.aMap!!.getMapScreenMarkers().none { it.options.icon?.resId == R.drawable.cur_position })
    }

    /** The map search request: visible corners, truncated zoom, half-diagonal radius, centre, city and user map; a marker tap's camera move and route mode do not search. */
    @Test
    fun mapSearchRequestCarriesTheVisibleRegion() {
        signIn(true)
        val f = openMap()
        // Recording begins after openMap, so only searches made by later camera moves are counted.
        val requests = recordMapSearches()
        f.move(39.91, 116.40, 13.7f)
        val r = requests.single()
        val map = f.aMap!!
        val topLeft = map.projection.fromScreenLocation(Point(0, 0))
        val bottomRight = map.projection.fromScreenLocation(Point(f.roverMapView!!.width, f.roverMapView!!.height))
        // The request's corners are the map coordinates of the view's top-left pixel and its
        // bottom-right pixel (width, height).
        assertEquals(listOf(topLeft.latitude, topLeft.longitude, bottomRight.latitude, bottomRight.longitude),
            listOf(r.leftTop!!.lat, r.leftTop!!.lon, r.rightBottom!!.lat, r.rightBottom!!.lon))
        // Zoom 13.7 is truncated to 13, not rounded to 14.
        assertEquals(13, r.scale)
        // The radius is half the straight-line distance between the two corners, within 1 m.
        assertEquals(AMapUtils.calculateLineDistance(topLeft, bottomRight) / 2, r.radius!!, 1f)
        assertEquals(39.91, r.lat!!, 1e-4)
        assertEquals(116.40, r.lng!!, 1e-4)
        // The city code is the current city's. The map id m-u1001 is compared under signIn(true).
        assertEquals(listOf("110100", "m-u1001"), listOf(r.cityCode, r.mapId))
        val marker = map.getMapScreenMarkers().first()
        f.tap(marker.title!!)
        assertEquals(marker.position, map.cameraPosition.target)
        // Tapping a marker moves the camera onto the marker but sends no search.
        assertEquals(1, requests.size)
        f.move(39.92, 116.41, 13f)
        assertEquals(2, requests.size)
        f.showNewLineGroupView()
        f.move(39.93, 116.42, 13f)
        // In route-building mode a camera move sends no search, and the count stays at 2.
        assertEquals(2, requests.size)
    }
}
