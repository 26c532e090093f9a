/*
 * Robolectric tests of marker drawing and placement. The draw helper turns createMarkerView's
 * callback into a return value for each style type. A StyleJson helper runs normalizeDirection on
 * chosen direction words and offsets. RoverMarkerLayoutHelper.buildMarkerItems runs against a real
 * MapView of fixed size, so the helper's overlap checks work on actual screen pixels.
 */
package com.eltatra

import android.graphics.Bitmap
import android.graphics.Point
import android.view.View.MeasureSpec
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.eltatra.business.map.marker.RoverMarkerFactory
import com.eltatra.business.map.marker.RoverMarkerLayoutHelper
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.repo.model.entity.StyleJson
import com.eltatra.business.repo.model.entity.StyleJson.Companion.DIRECTION_BOTTOM
import com.eltatra.business.repo.model.entity.StyleJson.Companion.DIRECTION_LEFT
import com.eltatra.business.repo.model.entity.StyleJson.Companion.DIRECTION_RIGHT
import com.eltatra.business.repo.model.entity.StyleJson.Companion.DIRECTION_TOP
import com.eltatra.business.repo.model.entity.StyleJson.Companion.DIRECTION_UNKOWN
import com.eltatra.business.repo.model.entity.mapsearch.OperationPointSimpleItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MarkerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun draw(item: RoverMapMarkerItem): Bitmap? {
        // The bitmap is read as soon as createMarkerView returns. It is non-null only if the
        // callback ran before the call returned.
        var bitmap: Bitmap? = null
        RoverMarkerFactory.createMarkerView(context, item) { b, i ->
            assertSame(item, i)
            bitmap = b
        }
        return bitmap
    }

    /** createMarkerView draws a bitmap for every style type it lists and none for -1, 102 and 103; a corner picture switches to type 5. */
    @Test
    fun createMarkerViewForEveryStyleType() {
        val drawn = listOf(0, 1, 2, 3, 4, 5, 6, 20, 100, 101, 104, 105, 106, 107, 108, 109, 110, 111, 112)
        // Types -1, 102 and 103 are expected to draw nothing.
        for (type in drawn + listOf(-1, 102, 103)) {
            val item = RoverMapMarkerItem(type, type).apply {
                title = "故宫博物院"
                subTitle = "明清两代的皇家宫殿"
                styleJson = StyleJson().apply { trackDay = 1; trackIndex = 2; trackColor = "#FF6A3D" }
            }
            val bitmap = draw(item)
            // Each type passes only when it draws a positive-size bitmap exactly when it is in the
            // drawn list.
            assertEquals("type $type", type in drawn, bitmap != null && bitmap.width > 0 && bitmap.height > 0)
        }
        // The item keeps its default style type, and only the corner picture is set. Drawing it
        // changes its currentStyleType to TYPE_5.
        val corner = RoverMapMarkerItem().apply { styleJson = StyleJson().apply { cornerPic = "https://img.example.com/c.png" } }
        assertEquals(true, draw(corner) != null)
        assertEquals(RoverMarkerFactory.TYPE_5, corner.currentStyleType)
    }

    /** normalizeDirection: exact words only; left/right follow offsetX's sign, top/bottom offsetY's; offsets go to px once. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun normalizeDirectionRules() {
        // This sets the direction and offsets, normalizes them in place, and returns the same
        // StyleJson for the asserts.
        fun style(direction: String?, x: Int? = null, y: Int? = null) = StyleJson().also { s ->
            s.direction = direction
            s.offsetX = x
            s.offsetY = y
            RoverMarkerFactory.normalizeDirection(RoverMapMarkerItem().apply { styleJson = s })
        }
        // Only the exact lowercase words count. "Bottom" and null both give DIRECTION_UNKOWN.
        assertEquals(listOf(DIRECTION_BOTTOM, DIRECTION_TOP, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UNKOWN, DIRECTION_UNKOWN),
            listOf("bottom", "top", "left", "right", "Bottom", null).map { style(it).finalDirection })
        // The sign of offsetX overrides the word. Positive x gives left, negative x gives right,
        // and zero keeps left. offsetY does not affect left or right.
        assertEquals(listOf(DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_LEFT, DIRECTION_LEFT),
            listOf(style("right", x = 5), style("left", x = -5), style("left", x = 0), style("left", y = -3)).map { it.finalDirection })
        // The sign of offsetY overrides top and bottom the same way: 3 gives top and -3 gives
        // bottom. offsetX leaves bottom unchanged, and "up" stays unknown even with offsets.
        assertEquals(listOf(DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_BOTTOM, DIRECTION_UNKOWN),
            listOf(style("bottom", y = 3), style("top", y = -3), style("bottom", x = 4), style("up", 5, 5)).map { it.finalDirection })
        val s = style("top", 10, 4)
        // At xhdpi the density is 2, so offsets 10 and 4 become 20 and 8.
        assertEquals(listOf(20, 8), listOf(s.offsetXDp, s.offsetYDp))
        s.offsetX = 30
        RoverMarkerFactory.normalizeDirection(RoverMapMarkerItem().apply { styleJson = s })
        // A second normalize keeps offsetXDp at 20 even though offsetX is now 30, because the
        // conversion happens only once.
        assertEquals(20, s.offsetXDp)
        // An item with no styleJson must not throw.
        RoverMarkerFactory.normalizeDirection(RoverMapMarkerItem())
    }

    /** RoverMarkerLayoutHelper: big, else small, else tiny, else hidden against the markers placed before; edges may touch; big without subtitle draws median; zIndex falls by list order. */
    @Test
    fun layoutHelperSizesMarkersByOverlap() {
        val view = MapView(context)
        // Measuring and laying out at 360 × 640 gives the map projection a real viewport for
        // turning pixels into coordinates.
        view.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY))
        view.layout(0, 0, 360, 640)
        val map = view.map
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.9, 116.4), 12f))
        // at() places a point at a given screen pixel through the inverse projection. Its guid
        // records that pixel.
        fun at(x: Int, y: Int, sub: String?, main: String? = "m.jpg") = OperationPointSimpleItem().apply {
            val p = map.projection.fromScreenLocation(Point(x, y))
            lat = p.latitude
            lon = p.longitude
            guid = "$x,$y"
            recommendReason = sub
            mainPic = main
            iconPic = "i.png"
        }
        // The first point is at the centre. The others sit 119 px right, 10 px below, 45 px below
        // and 80 px left of it. The last is far to the lower left, with no subtitle and an empty
        // main picture.
        val data = listOf(at(180, 300, "a"), at(299, 300, "b"), at(180, 310, "c"), at(180, 345, "d"), at(100, 300, "e"), at(60, 420, null, ""))
        val items = RoverMarkerLayoutHelper.buildMarkerItems(map, data)!!
        // Each point is placed against the points before it. The one 119 px right stays big
        // because touching edges do not overlap. The one 10 px below fits at no size and is
        // hidden. The one 45 px below fits as median and the one 80 px left as small. The last
        // draws median because it has no subtitle.
        assertEquals(with(RoverMarkerFactory) { listOf(TYPE_CITY_BIG, TYPE_CITY_BIG, TYPE_HIDDEN, TYPE_CITY_MEDIAN, TYPE_CITY_SMALL, TYPE_CITY_MEDIAN) }, items.map { it.currentStyleType })
        // zIndex starts at 512 and drops by one for each list position.
        assertEquals(listOf(512f, 511f, 510f, 509f, 508f, 507f), items.map { it.zIndex })
        // A hidden marker reserves no screen rectangle.
        assertNull(items[2].expectShowRect)
        val big = RoverMarkerLayoutHelper.getBigSize()
        // The last marker still reserves the big size even though it draws median.
        assertEquals(listOf(big.width, big.height), items[5].expectShowRect!!.let { listOf(it.width(), it.height()) })
        // The icon address comes from mainPic and falls back to iconPic when mainPic is empty.
        assertEquals(listOf("m.jpg", "i.png"), listOf(items[0].iconUrl, items[5].iconUrl))
        // updateMarkerMode(1) switches each size to its select variant.
        assertEquals(with(RoverMarkerFactory) { listOf(TYPE_CITY_BIG_SELECT, TYPE_CITY_MEDIAN_SELECT, TYPE_CITY_SMALL_SELECT) }, listOf(items[0], items[3], items[4]).map { it.updateMarkerMode(1); it.currentStyleType })
        // An empty point list and a null map both give null, not an empty list.
        assertNull(RoverMarkerLayoutHelper.buildMarkerItems(map, emptyList()))
        assertNull(RoverMarkerLayoutHelper.buildMarkerItems(null, data))
    }
}
