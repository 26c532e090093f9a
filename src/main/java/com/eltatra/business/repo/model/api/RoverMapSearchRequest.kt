/*
 * Map search query: collect-only flag, labels, map, scale, city and the visible area as a centre
 * with radius and as two corner points.
 */
package com.eltatra.business.repo.model.api

import com.eltatra.business.model.RoverLatLon

class RoverMapSearchRequest {
    var isQueryCollect: Boolean = false
    var labelIdList: List<String>? = null
    var mapId: String? = null
    var scale: Int? = null
    /** Half the visible diagonal, in metres. */
    var radius: Float? = null
    var queryScaleConfig: Boolean = false
    var cityCode: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var leftTop: RoverLatLon? = null
    var rightBottom: RoverLatLon? = null
}
