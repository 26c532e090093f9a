package com.eltatra.business.map.marker

import com.amap.api.maps.AMap
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.support.scope.model.ProvinceItem

/**
 * 巡航地图 - 城市标记
 */
object MarkerBuilder {

    /**
     * One city-config marker per city, titled by the city's guid on the map. Returns null when
     * there is no map or no city.
     */
    fun buildCityMarkers(aMap: AMap?, cities: ArrayList<ProvinceItem>): Collection<RoverMapMarkerItem>? {
        if (aMap == null || cities.isEmpty()) {
            return null
        }
        return cities.map { city ->
            RoverMapMarkerItem(RoverMarkerFactory.TYPE_CITY_CONFIG_INFO, RoverMarkerFactory.TYPE_CITY_CONFIG_INFO).apply {
                uuid = city.guid
                title = city.name
                lat = city.lat
                lon = city.lon
                attach = city
            }
        }
    }
}
