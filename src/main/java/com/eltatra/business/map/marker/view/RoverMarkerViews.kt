package com.eltatra.business.map.marker.view

import android.content.Context
import android.graphics.Color
import com.cytavel.magiccube.utils.k
import com.eltatra.business.map.marker.AbstractRoverMarkerView
import com.eltatra.business.map.marker.AbstractRoverMarkerView.Companion.CIRCLE
import com.eltatra.business.map.marker.AbstractRoverMarkerView.Companion.PILL
import com.eltatra.business.map.marker.AbstractRoverMarkerView.Companion.PIN
import com.eltatra.business.map.marker.RoverMarkerLayoutHelper
import com.eltatra.business.map.marker.model.RoverMapMarkerItem

// The marker views of RoverMarkerFactory. Points: blue-family pins; selected: orange/red; city map
// points: green pins in RoverMarkerLayoutHelper's sizes; cities: purple pills; track: circles.

private const val POINT = 0xFF3D7BF7.toInt()
private const val SELECT = 0xFFFF4D3A.toInt()
private const val CITY_POINT = 0xFF20A162.toInt()
private const val TRACK = 0xFF00A3A3.toInt()

class RoverMarkerView0(context: Context) : AbstractRoverMarkerView(POINT)
class RoverMarkerView1(context: Context) : AbstractRoverMarkerView(0xFF1E9BD7.toInt())
class RoverMarkerView2(context: Context) : AbstractRoverMarkerView(0xFF2A5DB0.toInt())
class RoverMarkerView3(context: Context) : AbstractRoverMarkerView(0xFF5B6CF0.toInt())
class RoverMarkerView4(context: Context) : AbstractRoverMarkerView(0xFF607D9E.toInt())
class RoverMarkerView6(context: Context) : AbstractRoverMarkerView(0xFF3A4FA8.toInt())

/** A point with a corner picture: the picture is shown as a yellow dot. */
class RoverMarkerView5(context: Context) : AbstractRoverMarkerView(POINT) {
    override fun badge(item: RoverMapMarkerItem) = k.a(item.styleJson?.cornerPic)
}

class RoverMarkerViewNormal(context: Context) : AbstractRoverMarkerView(POINT)
class RoverMarkerViewSelect(context: Context) : AbstractRoverMarkerView(SELECT)
class RoverMarkerViewSelect0(context: Context) : AbstractRoverMarkerView(0xFFFF8C1A.toInt())

/** The trip's current position, numbered by the item's index. */
class RoverMarkerViewTrackPos(context: Context) : AbstractRoverMarkerView(TRACK, CIRCLE) {
    override fun lines(item: RoverMapMarkerItem) = listOf("${item.index + 1}")
}

/** A track point in the track's colour: "D<day>" on a day's first point, then its number. */
class RoverMarkerViewTrackPosNumber(context: Context) : AbstractRoverMarkerView(TRACK, CIRCLE) {
    override fun lines(item: RoverMapMarkerItem) =
        listOfNotNull(item.styleJson?.trackDay?.let { "D$it" }, item.styleJson?.trackIndex?.toString())

    override fun fillColor(item: RoverMapMarkerItem) =
        item.styleJson?.trackColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: TRACK
}

open class RoverCityMapBigMarkerView(context: Context, color: Int = CITY_POINT) : AbstractRoverMarkerView(color, PIN, RoverMarkerLayoutHelper.getBigSize()) {
    override fun lines(item: RoverMapMarkerItem) =
        listOfNotNull(item.title, item.subTitle).filter { it.isNotEmpty() }
}

class RoverCityMapBigSelectMarkerView(context: Context) : RoverCityMapBigMarkerView(context, SELECT)

class RoverCityMapMedianMarkerView(context: Context) : AbstractRoverMarkerView(CITY_POINT, PIN, RoverMarkerLayoutHelper.getSmallSize())
class RoverCityMapMedianSelectMarkerView(context: Context) : AbstractRoverMarkerView(SELECT, PIN, RoverMarkerLayoutHelper.getSmallSize())
class RoverCityMapSmallMarkerView(context: Context) : AbstractRoverMarkerView(CITY_POINT, PIN, RoverMarkerLayoutHelper.getTinySize())
class RoverCityMapSmallSelectMarkerView(context: Context) : AbstractRoverMarkerView(SELECT, PIN, RoverMarkerLayoutHelper.getTinySize())

/** A city of the city config, centred on the city. */
class RoverConfigCityInfoMarkerView(context: Context) : AbstractRoverMarkerView(0xFF7B4FD6.toInt(), PILL)
