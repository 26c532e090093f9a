/*
 * Fills in a marker item's direction and offset fields, then picks a marker view class from the
 * item's style type and lets that view render the item. createMarkerView always runs
 * normalizeDirection first, so the views see finalDirection, offsetXDp and offsetYDp already
 * derived from the raw styleJson values. The cornerPic check can switch the style to TYPE_5 before
 * dispatch. The chosen view's addContentView gets the callback, which is how the rendered Bitmap
 * and its item reach the caller. normalizeDirection writes into the item's StyleJson in place, so
 * repeated calls reuse offsets that are already filled.
 */
package com.eltatra.business.map.marker

import android.content.Context
import android.graphics.Bitmap
import com.cytavel.ads.ext.getDp2px
import com.cytavel.magiccube.utils.k
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.map.marker.view.RoverCityMapBigMarkerView
import com.eltatra.business.map.marker.view.RoverCityMapBigSelectMarkerView
import com.eltatra.business.map.marker.view.RoverCityMapMedianMarkerView
import com.eltatra.business.map.marker.view.RoverCityMapMedianSelectMarkerView
import com.eltatra.business.map.marker.view.RoverCityMapSmallMarkerView
import com.eltatra.business.map.marker.view.RoverCityMapSmallSelectMarkerView
import com.eltatra.business.map.marker.view.RoverConfigCityInfoMarkerView
import com.eltatra.business.map.marker.view.RoverMarkerView0
import com.eltatra.business.map.marker.view.RoverMarkerView1
import com.eltatra.business.map.marker.view.RoverMarkerView2
import com.eltatra.business.map.marker.view.RoverMarkerView3
import com.eltatra.business.map.marker.view.RoverMarkerView4
import com.eltatra.business.map.marker.view.RoverMarkerView5
import com.eltatra.business.map.marker.view.RoverMarkerView6
import com.eltatra.business.map.marker.view.RoverMarkerViewNormal
import com.eltatra.business.map.marker.view.RoverMarkerViewSelect
import com.eltatra.business.map.marker.view.RoverMarkerViewSelect0
import com.eltatra.business.map.marker.view.RoverMarkerViewTrackPos
import com.eltatra.business.map.marker.view.RoverMarkerViewTrackPosNumber
import com.eltatra.business.repo.model.entity.StyleJson

/**
 * Style type codes read from RoverMapMarkerItem.currentStyleType; each code with a branch in
 * createMarkerView maps to exactly one view class.
 */
object RoverMarkerFactory {

    //不显示
    const val TYPE_HIDDEN = -1

    //创建marker样式的标识
    const val TYPE_0 = 0
    const val TYPE_1 = 1
    const val TYPE_2 = 2
    const val TYPE_3 = 3
    const val TYPE_4 = 4
    const val TYPE_5 = 5
    const val TYPE_6 = 6
    /**
     * Sits apart from the 0–6 group, so a range check over 0..6 would not include it.
     */
    const val TYPE_SELECT_0 = 20

    /**
     * Codes 100 and up share one numbering; TYPE_CITY_BIG_SELECT (107) is declared out of order
     * below, and 106–112 together form the city-page range.
     */
    const val TYPE_NORMAL = 100

    const val TYPE_SELECT = 101

    const val TYPE_NEW_LINE_PICKED = 102

    const val TYPE_NEW_LINE = 103

    /**
     * 行程中的当前位置
     */
    const val TYPE_TRACK_POS = 104

    /**
     * 行程中的当前位置，带起始/终点编号
     */
    const val TYPE_TRACK_POS_NUMBER = 105

    /**
     * 巡航地图-城市定位页-类型：大
     */
    const val TYPE_CITY_BIG = 106

    const val TYPE_CITY_MEDIAN = 108

    const val TYPE_CITY_MEDIAN_SELECT = 109

    const val TYPE_CITY_SMALL = 110

    const val TYPE_CITY_SMALL_SELECT = 111

    const val TYPE_CITY_CONFIG_INFO = 112

    /**
     * 巡航地图-城市定位页-类型：选中
     */
    const val TYPE_CITY_BIG_SELECT = 107


    /**
     * The callback is passed on to the view's addContentView. Types with no branch (TYPE_HIDDEN,
     * TYPE_NEW_LINE_PICKED, TYPE_NEW_LINE or any unlisted value) create no view, so the callback
     * is never called.
     */
    fun createMarkerView(context: Context, item: RoverMapMarkerItem, callback: (Bitmap, RoverMapMarkerItem) -> Unit) {
        //先规一下OffsetX和offsetY的值
        normalizeDirection(item)

        // If this check on cornerPic passes, updateMarkerStyleType(TYPE_5) is called before the
        // dispatch reads currentStyleType, whatever type the item carried before.
        if (k.a(item.styleJson?.cornerPic)) {
            //需要用TYPE_5
            item.updateMarkerStyleType(TYPE_5)
        }

        val markerView: AbstractRoverMarkerView?
        when (item.currentStyleType) {
            TYPE_0 -> {
                markerView = RoverMarkerView0(context)
            }

            TYPE_1 -> {
                markerView = RoverMarkerView1(context)
            }

            TYPE_2 -> {
                markerView = RoverMarkerView2(context)
            }

            TYPE_3 -> {
                markerView = RoverMarkerView3(context)
            }

            TYPE_4 -> {
                markerView = RoverMarkerView4(context)
            }

            TYPE_5 -> {
                markerView = RoverMarkerView5(context)
            }

            TYPE_6 -> {
                markerView = RoverMarkerView6(context)
            }
            TYPE_SELECT_0 -> {
                markerView = RoverMarkerViewSelect0(context)
            }
            TYPE_NORMAL -> {
                markerView = RoverMarkerViewNormal(context)
            }

            TYPE_SELECT -> {
                markerView = RoverMarkerViewSelect(context)
            }

            TYPE_TRACK_POS -> {
                markerView = RoverMarkerViewTrackPos(context)
            }

            TYPE_TRACK_POS_NUMBER -> {
                markerView = RoverMarkerViewTrackPosNumber(context)
            }

            TYPE_CITY_BIG -> {
                markerView = RoverCityMapBigMarkerView(context)
            }

            TYPE_CITY_BIG_SELECT -> {
                markerView = RoverCityMapBigSelectMarkerView(context)
            }

            TYPE_CITY_MEDIAN -> {
                markerView = RoverCityMapMedianMarkerView(context)
            }

            TYPE_CITY_MEDIAN_SELECT -> {
                markerView = RoverCityMapMedianSelectMarkerView(context)
            }

            TYPE_CITY_SMALL -> {
                markerView = RoverCityMapSmallMarkerView(context)
            }

            TYPE_CITY_SMALL_SELECT -> {
                markerView = RoverCityMapSmallSelectMarkerView(context)
            }

            TYPE_CITY_CONFIG_INFO -> {
                markerView = RoverConfigCityInfoMarkerView(context)
            }

            else -> markerView = null
        }
        // A null view leaves the callback uncalled, so callers must not wait on it for hidden or
        // unmapped types.
        markerView?.addContentView(context, item, callback)
    }

    /**
     * 将styleJson中可能为bottom，top左右转为统一
     */
    fun normalizeDirection(item: RoverMapMarkerItem) {
        // Without a styleJson nothing is normalized and all derived fields stay as they were.
        val styleJson = item.styleJson ?: return
        //根据direction的值来确定方向
        when (styleJson.direction) {
            "bottom" -> {
                styleJson.finalDirection = StyleJson.DIRECTION_BOTTOM
            }

            "top" -> {
                styleJson.finalDirection = StyleJson.DIRECTION_TOP
            }

            "left" -> {
                styleJson.finalDirection = StyleJson.DIRECTION_LEFT
            }

            "right" -> {
                styleJson.finalDirection = StyleJson.DIRECTION_RIGHT
            }

            else -> {
                // Any other value, including null or different casing such as "Left", ends as
                // DIRECTION_UNKOWN, which the offset corrections below never change.
                styleJson.finalDirection = StyleJson.DIRECTION_UNKOWN
            }
        }

        val offsetX = styleJson.offsetX
        val offsetY = styleJson.offsetY

        //如果是左右，上下方向的，要根据offsetX或offsetY来做进一步的修正
        if (styleJson.finalDirection == StyleJson.DIRECTION_LEFT || styleJson.finalDirection == StyleJson.DIRECTION_RIGHT) {
            // The sign of offsetX overrides the declared side: positive gives LEFT and negative
            // gives RIGHT, while zero or null keeps it. For example, direction "right" with
            // offsetX 8 ends as DIRECTION_LEFT.
            if (offsetX != null) {
                if (offsetX > 0) {
                    styleJson.finalDirection = StyleJson.DIRECTION_LEFT
                } else if (offsetX < 0) {
                    styleJson.finalDirection = StyleJson.DIRECTION_RIGHT
                }
            }
        }

        if (styleJson.finalDirection == StyleJson.DIRECTION_TOP || styleJson.finalDirection == StyleJson.DIRECTION_BOTTOM) {
            // Same rule for the vertical axis: direction "bottom" with offsetY 5 becomes
            // DIRECTION_TOP, and offsetY -5 gives BOTTOM. Left/right items are not touched here
            // because their finalDirection never matches TOP or BOTTOM.
            if (offsetY != null) {
                if (offsetY > 0) {
                    styleJson.finalDirection = StyleJson.DIRECTION_TOP
                } else if (offsetY < 0) {
                    styleJson.finalDirection = StyleJson.DIRECTION_BOTTOM
                }
            }
        }

        if (offsetX != null) {
            // The getDp2px result is stored only while offsetXDp is still null, so a later change
            // to offsetX on the same StyleJson is not reflected unless offsetXDp is cleared.
            if (styleJson.offsetXDp == null) {
                styleJson.offsetXDp = getDp2px(offsetX)
            }
        }
        if (offsetY != null) {
            // Same caching as offsetXDp: offsetYDp is computed once per StyleJson.
            if (styleJson.offsetYDp == null) {
                styleJson.offsetYDp = getDp2px(offsetY)
            }
        }
    }

}
