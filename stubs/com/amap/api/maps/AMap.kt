// Stand-in for the AMap 3D map SDK (com.amap.api.maps): no tiles are drawn, but the map keeps a camera (centre, zoom)
// and its view's size and projects with Web Mercator (256 px tiles), so projection, visible region, camera moves and
// marker taps give true figures. Markers and polylines are kept until clear().
package com.amap.api.maps

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(this)
    private var downX = 0f
    private var downY = 0f

    /**
     * Restores only the camera, from keys this stub writes itself; the SDK's MapView creates its
     * map in onCreate.
     */
    fun onCreate(state: Bundle?) {
        if (state != null && state.containsKey("amap.zoom")) {
            map.setCamera(LatLng(state.getDouble("amap.lat"), state.getDouble("amap.lon")), state.getFloat("amap.zoom"))
        }
    }

    fun onSaveInstanceState(out: Bundle) {
        val camera = map.cameraPosition
        out.putDouble("amap.lat", camera.target.latitude)
        out.putDouble("amap.lon", camera.target.longitude)
        out.putFloat("amap.zoom", camera.zoom)
    }

    /**
     * Empty in this stub, while in the SDK these lifecycle calls drive the map's rendering.
     */
    fun onResume() {}
    fun onPause() {}
    fun onLowMemory() {}

    /**
     * Only drops markers and polylines; the camera, listeners and view stay, unlike the SDK's
     * onDestroy, which releases the map.
     */
    fun onDestroy() = map.clear()

    /**
     * The argument is ignored here, while the SDK uses it to switch loading of the world vector
     * map.
     */
    fun loadWorldVectorMap(load: Boolean) {}

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.checkLoaded()
    }

    /** A tap (down and up within the touch slop) goes to the marker under it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only taps are handled; drags and pinches move no camera here, while the SDK's map view
        // pans and zooms with gestures.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (abs(event.x - downX) <= slop && abs(event.y - downY) <= slop) {
                    map.tap(event.x.toInt(), event.y.toInt())
                }
            }
        }
        return true
    }
}

class AMap internal constructor(private val view: MapView) {
    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    fun interface OnMapLoadedListener {
        fun onMapLoaded()
    }

    private var target = LatLng(39.90923, 116.397428)
    private var zoom = 10f
    private val markers = ArrayList<Marker>()
    private val polylines = ArrayList<Polyline>()
    private val cameraListeners = ArrayList<OnCameraChangeListener>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var loadedListener: OnMapLoadedListener? = null
    private var loadedSent = false
    private var finishPending = false
    private var order = 0
    private var customEnable = false
    private var showText = true
    private var customStyle: CustomMapStyleOptions? = null

    val uiSettings = UiSettings()
    val projection = Projection(this)
    val cameraPosition get() = CameraPosition(target, zoom)
    internal val width get() = view.width
    internal val height get() = view.height

    internal fun nextOrder() = ++order

    internal fun setCamera(t: LatLng, z: Float) {
        target = t
        zoom = z.coerceIn(3f, 20f)
    }

    /** World pixel of [p] at the current zoom. */
    internal fun world(p: LatLng): DoubleArray = Mercator.world(p, zoom)

    internal fun fromWorld(x: Double, y: Double) = Mercator.latLng(x, y, zoom)

    fun moveCamera(update: CameraUpdate) {
        update.apply(this)
        val pos = cameraPosition
        cameraListeners.toList().forEach { it.onCameraChange(pos) }
        // As on a device, the moves made before the next frame end in one onCameraChangeFinish.
        if (!finishPending) {
            finishPending = true
            view.post {
                finishPending = false
                val end = cameraPosition
                cameraListeners.toList().forEach { it.onCameraChangeFinish(end) }
            }
        }
    }

    fun addOnCameraChangeListener(l: OnCameraChangeListener) {
        if (l !in cameraListeners) cameraListeners.add(l)
    }

    fun removeOnCameraChangeListener(l: OnCameraChangeListener) {
        cameraListeners.remove(l)
    }

    fun setOnMarkerClickListener(l: OnMarkerClickListener?) {
        markerClickListener = l
    }

    fun setOnMapLoadedListener(l: OnMapLoadedListener?) {
        loadedListener = l
        checkLoaded()
    }

    internal fun checkLoaded() {
        val listener = loadedListener ?: return
        if (!loadedSent && width > 0 && height > 0) {
            loadedSent = true
            view.post { listener.onMapLoaded() }
        }
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options, nextOrder()).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also { polylines.add(it) }

    internal fun removePolyline(p: Polyline) {
        polylines.remove(p)
    }

    fun clear() {
        markers.clear()
        polylines.clear()
    }

    /** The markers whose position lies inside the view. */
    fun getMapScreenMarkers(): List<Marker> = markers.filter { m ->
        val p = m.position ?: return@filter false
        val s = projection.toScreenLocation(p)
        s.x in 0..width && s.y in 0..height
    }

    fun setMapCustomEnable(enable: Boolean) {
        customEnable = enable
    }

    fun showMapText(show: Boolean) {
        showText = show
    }

    fun setCustomMapStyle(options: CustomMapStyleOptions?) {
        customStyle = options
    }

    /** Hands the topmost marker whose icon covers (x, y) to the click listener. */
    internal fun tap(x: Int, y: Int): Boolean {
        val hit = markers.sortedWith(compareByDescending<Marker> { it.zIndex }.thenByDescending { it.order })
            .firstOrNull { iconRect(it)?.contains(x, y) == true } ?: return false
        return markerClickListener?.onMarkerClick(hit) ?: false
    }

    private fun iconRect(m: Marker): Rect? {
        val pos = m.position ?: return null
        val icon = m.options.icon ?: return null
        val bmp = icon.bitmap
        var w = bmp?.width ?: 0
        var h = bmp?.height ?: 0
        if (bmp == null && icon.resId != 0) {
            view.context.getDrawable(icon.resId)?.let {
                w = maxOf(it.intrinsicWidth, 0)
                h = maxOf(it.intrinsicHeight, 0)
            }
        }
        val p = projection.toScreenLocation(pos)
        val left = (p.x - m.options.anchorU * w).toInt()
        val top = (p.y - m.options.anchorV * h).toInt()
        return Rect(left, top, left + w, top + h)
    }
}

class Projection internal constructor(private val map: AMap) {
    fun toScreenLocation(p: LatLng): Point {
        val point = map.world(p)
        val centre = map.world(map.cameraPosition.target)
        return Point(Math.round(point[0] - centre[0] + map.width / 2.0).toInt(), Math.round(point[1] - centre[1] + map.height / 2.0).toInt())
    }

    fun fromScreenLocation(p: Point): LatLng {
        val centre = map.world(map.cameraPosition.target)
        return map.fromWorld(centre[0] + p.x - map.width / 2.0, centre[1] + p.y - map.height / 2.0)
    }

    val visibleRegion: VisibleRegion
        get() = VisibleRegion(
            fromScreenLocation(Point(0, map.height)), fromScreenLocation(Point(map.width, map.height)),
            fromScreenLocation(Point(0, 0)), fromScreenLocation(Point(map.width, 0))
        )
}

/** A camera change, applied by [AMap.moveCamera]. */
class CameraUpdate internal constructor(internal val apply: (AMap) -> Unit)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(p: LatLng) = CameraUpdate { it.setCamera(p, it.cameraPosition.zoom) }

    @JvmStatic
    fun zoomTo(z: Float) = CameraUpdate { it.setCamera(it.cameraPosition.target, z) }

    @JvmStatic
    fun newLatLngZoom(p: LatLng, z: Float) = CameraUpdate { it.setCamera(p, z) }

    /** Fits [bounds] inside the view less the paddings (in px). */
    @JvmStatic
    fun newLatLngBoundsRect(bounds: LatLngBounds, left: Int, right: Int, top: Int, bottom: Int) = CameraUpdate { map ->
        val sw = Mercator.world(bounds.southwest, 0f)
        val ne = Mercator.world(bounds.northeast, 0f)
        val dx = abs(ne[0] - sw[0])
        val dy = abs(ne[1] - sw[1])
        val aw = (map.width - left - right).toDouble()
        val ah = (map.height - top - bottom).toDouble()
        var z = map.cameraPosition.zoom
        if (aw > 0 && ah > 0) {
            z = if (dx == 0.0 && dy == 0.0) 20f else min(log2(aw / dx), log2(ah / dy)).toFloat()
        }
        z = z.coerceIn(3f, 20f)
        val s = 2.0.pow(z.toDouble())
        val x = (sw[0] + ne[0]) / 2 * s + if (aw > 0) (right - left) / 2.0 else 0.0
        val y = (sw[1] + ne[1]) / 2 * s + if (ah > 0) (bottom - top) / 2.0 else 0.0
        map.setCamera(Mercator.latLng(x, y, z), z)
    }
}

object AMapUtils {
    /** Great-circle (haversine) distance in metres. */
    @JvmStatic
    fun calculateLineDistance(a: LatLng, b: LatLng): Float {
        val r = PI / 180
        val h = sin((b.latitude - a.latitude) * r / 2).pow(2) +
            cos(a.latitude * r) * cos(b.latitude * r) * sin((b.longitude - a.longitude) * r / 2).pow(2)
        return (2 * 6371008.8 * asin(sqrt(h))).toFloat()
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
    private var rotateGestures = true

    /**
     * Kept but never read, since this stub has no rotate gesture, while the SDK turns map rotation
     * on or off with it.
     */
    fun setRotateGesturesEnabled(enabled: Boolean) {
        rotateGestures = enabled
    }
}

/** Web Mercator: world pixels at zoom z span 256 * 2^z. */
internal object Mercator {
    fun world(p: LatLng, z: Float): DoubleArray {
        val size = 256 * 2.0.pow(z.toDouble())
        val s = sin(p.latitude.coerceIn(-85.05112878, 85.05112878) * PI / 180)
        return doubleArrayOf((p.longitude + 180) / 360 * size, (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size)
    }

    fun latLng(x: Double, y: Double, z: Float): LatLng {
        val size = 256 * 2.0.pow(z.toDouble())
        return LatLng(atan(sinh(PI * (1 - 2 * y / size))) * 180 / PI, x / size * 360 - 180)
    }
}
