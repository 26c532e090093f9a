/*
 * Map detail answer: centre coordinates, zoom scale, map type and points.
 */
package com.eltatra.business.map.model

class MapDetailData {
    var lat: Double? = null
    var lon: Double? = null
    var scaleNum: Float? = null
    var mapType: Int? = null
    var pointList: ArrayList<PointItem>? = null
}
