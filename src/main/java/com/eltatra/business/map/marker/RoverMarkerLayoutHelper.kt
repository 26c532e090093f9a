/*
 * Lays out city-page markers on an AMap by giving each point the largest footprint that does not
 * collide with markers already placed. buildMarkerItems turns each OperationPointSimpleItem into a
 * RoverMapMarkerItem. resolveStyle projects the item's lat/lon to screen pixels and tests big,
 * small, then tiny rectangles against the expectShowRect of earlier items. List order sets
 * priority: earlier entries get larger styles and higher zIndex. Because placement uses the map's
 * current projection, results hold only for the camera position at the time of the call.
 */
package com.eltatra.business.map.marker

import android.graphics.Point
import android.graphics.Rect
import android.util.Size
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.cytavel.magiccube.utils.k
import com.cytavel.vehicle.ui.utils.h
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.repo.model.entity.mapsearch.OperationPointSimpleItem

/**
 * 巡航地图 - 城市地图页面，marker布局策略辅助类
 */
object RoverMarkerLayoutHelper {
    /**
     * 大号
     */
    private val SIZE_BIG = Size(h.a(119), h.a(48))

    /**
     * 小号
     */
    private val SIZE_SMALL = Size(h.a(88), h.a(33))

    /**
     * 最小
     */
    private val SIZE_TINY = Size(h.a(40), h.a(43))

    /**
     * 大号
     */
    fun getBigSize(): Size {
        return SIZE_BIG
    }

    /**
     * 小号
     */
    fun getSmallSize(): Size {
        return SIZE_SMALL
    }

    /**
     * 最小
     */
    fun getTinySize(): Size {
        return SIZE_TINY
    }

    /**
     * 构建marker的矩形范围（marker在地图上的显示大小）
     */
    fun buildRect(point: Point, size: Size): Rect {
        // The point is the marker's bottom-center anchor. For example, point (200, 300) with size
        // 120×48 gives Rect(140, 252, 260, 300). Odd widths lose a pixel to integer division.
        val left = point.x - size.width / 2
        val top = point.y - size.height
        return Rect(left, top, left + size.width, top + size.height)
    }

    private fun toScreenPoint(latLng: LatLng, aMap: AMap): Point {
        return aMap.projection.toScreenLocation(latLng)
    }


    /**
     * 判断当前marker范围，是否与已加入的marker范围重叠
     *
     * @param rect 目标矩形
     * @param placedList 已加入的marker列表
     * @return 是否重叠
     */
    fun isOverlapping(rect: Rect, placedList: List<RoverMapMarkerItem>): Boolean {
        for(item in placedList){
            // Hidden items have a null rect and are skipped, so they never block later markers.
            item.expectShowRect?:continue
            // Strict comparisons mean rectangles that only share an edge do not overlap; right 260
            // against a left of 260 is allowed.
            if (rect.left < item.expectShowRect!!.right &&
                rect.right > item.expectShowRect!!.left &&
                rect.top < item.expectShowRect!!.bottom &&
                rect.bottom > item.expectShowRect!!.top) {
                return true
            }
        }
        return false
    }

    /**
     * 为marker选择显示的样式
     */
    private fun resolveStyle(aMap: AMap, item: RoverMapMarkerItem, placedList: MutableList<RoverMapMarkerItem>) {
        // Throws if lat or lon is null, so every source item needs coordinates.
        val point = toScreenPoint(LatLng(item.lat!!, item.lon!!), aMap)
        //先测试大号标记，是否重叠
        val bigRect = buildRect(point, getBigSize())
        val isOverlappingBig = isOverlapping(bigRect, placedList)
        if (!isOverlappingBig) {
            item.expectShowRect = bigRect
            // Each style sets both the normal and the selected type. Note that the small size maps
            // to the MEDIAN types and the tiny size maps to the SMALL types.
            item.updateMarkerStyleType(RoverMarkerFactory.TYPE_CITY_BIG, RoverMarkerFactory.TYPE_CITY_BIG_SELECT)
            return
        }

        //再测试正常标记，是否重叠
        val medianRect = buildRect(point, getSmallSize())
        val isOverlappingMedian = isOverlapping(medianRect, placedList)
        if (!isOverlappingMedian) {
            item.expectShowRect = medianRect
            item.updateMarkerStyleType(RoverMarkerFactory.TYPE_CITY_MEDIAN, RoverMarkerFactory.TYPE_CITY_MEDIAN_SELECT)
            return
        }

        //再测试的最小标记，是否重叠
        val smallRect = buildRect(point, getTinySize())
        val isOverlappingSmall = isOverlapping(smallRect, placedList)
        if (!isOverlappingSmall) {
            item.expectShowRect = smallRect
            item.updateMarkerStyleType(RoverMarkerFactory.TYPE_CITY_SMALL, RoverMarkerFactory.TYPE_CITY_SMALL_SELECT)
            return
        }

        //不显示
        item.expectShowRect = null
        // With no rect recorded, this item takes up no space in later overlap tests.
        item.updateMarkerStyleType(RoverMarkerFactory.TYPE_HIDDEN)
    }


    /**
     * 根据业务数据，构建能用的标记列表
     */
    fun buildMarkerItems(aMap: AMap?, dataList: List<OperationPointSimpleItem>): ArrayList<RoverMapMarkerItem>? {
        if (aMap == null || dataList.isEmpty()) {
            // Returns null, not an empty list, when there is no map or no data.
            return null
        }

        val result = ArrayList<RoverMapMarkerItem>()
        // Starts at 500 + 2n and drops by 1 per item, so earlier items draw on top. For example,
        // with 3 items the zIndex values are 506, 505 and 504.
        var zIndexIdx = 500f + 2f * dataList.size
        dataList.forEach { src ->
            //先用大号样式
            val item = RoverMapMarkerItem(RoverMarkerFactory.TYPE_CITY_BIG, RoverMarkerFactory.TYPE_CITY_BIG_SELECT).apply {
                title = src.title
                subTitle = src.recommendReason

                //如果有mainPic则使用mainPic，否则使用iconPic
                if (k.a(src.mainPic)) {
                    iconUrl = src.mainPic
                } else if (k.a(src.iconPic)) {
                    iconUrl = src.iconPic
                }

                uuid = src.guid
                lat = src.lat
                lon = src.lon
                attach = src

                zIndex = zIndexIdx
            }
            // result holds only the items processed so far, so each item is tested against its
            // predecessors only.
            resolveStyle(aMap, item, result)
            //大号样式但没有副标题时，使用中号样式的标记
            if (item.currentStyleType == RoverMarkerFactory.TYPE_CITY_BIG) {
                // The downgrade happens after placement, so expectShowRect stays at the big size.
                // Later items still avoid the full big area even though this marker is drawn in
                // the median style.
                if (item.subTitle.isNullOrEmpty()) {
                    item.updateMarkerStyleType(RoverMarkerFactory.TYPE_CITY_MEDIAN, RoverMarkerFactory.TYPE_CITY_MEDIAN_SELECT)
                }
            }
            result.add(item)
            zIndexIdx--
        }

        return result
    }
}
