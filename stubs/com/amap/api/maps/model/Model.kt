// Stand-in for the value types of the AMap 3D map SDK (com.amap.api.maps.model): positions, bounds, camera,
// marker and polyline options, and the marker/polyline objects a map keeps.
package com.amap.api.maps.model

import android.graphics.Bitmap
import com.amap.api.maps.AMap

/**
 * Unlike AMap's LatLng, which brings latitude into the range -90 to 90 and wraps longitude into
 * -180 to 180, this class keeps both values exactly as given.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private var minLat = Double.MAX_VALUE
        private var maxLat = -Double.MAX_VALUE
        private var minLon = Double.MAX_VALUE
        private var maxLon = -Double.MAX_VALUE

        fun include(p: LatLng): Builder {
            minLat = minOf(minLat, p.latitude)
            maxLat = maxOf(maxLat, p.latitude)
            minLon = minOf(minLon, p.longitude)
            maxLon = maxOf(maxLon, p.longitude)
            return this
        }

        fun build() = LatLngBounds(LatLng(minLat, minLon), LatLng(maxLat, maxLon))
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

class VisibleRegion(val nearLeft: LatLng, val nearRight: LatLng, val farLeft: LatLng, val farRight: LatLng)

/** Holds either a bitmap or a drawable resource id. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val resId: Int)

/**
 * In this stub fromResource keeps only the resource id, with a null bitmap, while AMap's factory
 * decodes the resource into a bitmap.
 */
object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap, 0)

    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(null, resId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var zIndex = 0f
        private set
    var rotateAngle = 0f
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var title: String? = null
        private set

    fun position(p: LatLng) = apply { position = p }
    fun icon(d: BitmapDescriptor?) = apply { icon = d }
    fun zIndex(z: Float) = apply { zIndex = z }
    fun rotateAngle(a: Float) = apply { rotateAngle = a }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun title(t: String?) = apply { title = t }
}

/** A marker on [map]; [options] are the ones it was added with. */
class Marker internal constructor(private val map: AMap, val options: MarkerOptions, internal var order: Int) {
    val title get() = options.title
    val position get() = options.position
    val zIndex get() = options.zIndex

    fun setToTop() {
        order = map.nextOrder()
    }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
        private set
    var color = 0xFF000000.toInt()
        private set

    fun addAll(list: Iterable<LatLng>) = apply { points.addAll(list) }
    fun add(p: LatLng) = apply { points.add(p) }
    fun width(w: Float) = apply { width = w }
    fun color(c: Int) = apply { color = c }
}

class Polyline internal constructor(private val map: AMap, val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points

    fun remove() = map.removePolyline(this)
}

class CustomMapStyleOptions {
    private var enable = false
    private var styleId: String? = null

    fun setEnable(enable: Boolean) = apply { this.enable = enable }
    fun setStyleId(id: String?) = apply { styleId = id }
}
