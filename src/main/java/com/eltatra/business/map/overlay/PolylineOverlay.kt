package com.eltatra.business.map.overlay

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.cytavel.vehicle.ui.utils.h
import com.eltatra.business.model.RoverLatLon

/**
 * A track segment drawn as a polyline through its points. iconRes is the segment's line texture
 * (null for a plain line); the line is drawn in one colour.
 */
class PolylineOverlay(points: List<RoverLatLon>, val iconRes: Int?) {
    private val latLngs = points.map { LatLng(it.lat, it.lon) }

    fun addToMap(aMap: AMap?) {
        aMap?.addPolyline(PolylineOptions().addAll(latLngs).width(h.a(6).toFloat()).color(0xFF3D7BF7.toInt()))
    }

    fun allPoints(): List<LatLng> = latLngs
}
