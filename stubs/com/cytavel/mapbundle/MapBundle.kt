// Stands in for the map bundle (com.cytavel.mapbundle): the device location comes from system property
// rover.location = "lat,lon,cityCode" (default Beijing); the location service state from the platform.
package com.cytavel.mapbundle

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.location.LocationManagerCompat
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng

private fun locationParts(): List<String> =
    System.getProperty("rover.location", "39.9087,116.3975,110100")!!.split(",").map { it.trim() }

class LocationManager private constructor() {
    fun getCityCode(): String? = locationParts().getOrNull(2)

    fun getCurLatLng(): LatLng = locationParts().let { LatLng(it[0].toDouble(), it[1].toDouble()) }

    companion object {
        private val instance = LocationManager()

        @JvmStatic
        fun getInstance(): LocationManager = instance
    }
}

object MapLocationHelper {
    @JvmStatic
    fun isLocationServiceEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
        return lm != null && LocationManagerCompat.isLocationEnabled(lm)
    }

    @JvmStatic
    fun requestLocation(context: Context, callback: (AMapLocation?) -> Unit) {
        val parts = locationParts()
        val location = AMapLocation(parts[0].toDouble(), parts[1].toDouble(), parts.getOrNull(2), "")
        Handler(Looper.getMainLooper()).post { callback(location) }
    }
}

class MapStyleManager private constructor() {
    class StyleConfig(private val styleId: String) {
        fun getStyleId(): String = styleId
    }

    /** No custom map style is set up here: the style id is empty. */
    fun getStyleConfig(): StyleConfig = StyleConfig("")

    companion object {
        private val instance = MapStyleManager()

        @JvmStatic
        fun getInstance(): MapStyleManager = instance
    }
}
