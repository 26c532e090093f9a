// Stand-in for the AMap route search service (com.amap.api.services.route): no server is asked; a walk route runs
// straight from the start to the target, its length the great-circle distance, and is answered later on the main
// thread with code 1000 (success).
package com.amap.api.services.route

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint

class WalkPath(val distance: Float)

class WalkRouteResult(val startPos: LatLonPoint, val targetPos: LatLonPoint, val paths: List<WalkPath>)

class BusRouteResult

class DriveRouteResult

class RideRouteResult

class RouteSearch @Throws(AMapException::class) constructor(context: Context) {
    class FromAndTo(val from: LatLonPoint, val to: LatLonPoint)

    class WalkRouteQuery(val fromAndTo: FromAndTo, val mode: Int)

    interface OnRouteSearchListener {
        fun onBusRouteSearched(result: BusRouteResult?, code: Int)
        fun onDriveRouteSearched(result: DriveRouteResult?, code: Int)
        fun onWalkRouteSearched(result: WalkRouteResult?, code: Int)
        fun onRideRouteSearched(result: RideRouteResult?, code: Int)
    }

    private var listener: OnRouteSearchListener? = null

    fun setRouteSearchListener(l: OnRouteSearchListener?) {
        listener = l
    }

    fun calculateWalkRouteAsyn(query: WalkRouteQuery) {
        val from = query.fromAndTo.from
        val to = query.fromAndTo.to
        val distance = AMapUtils.calculateLineDistance(LatLng(from.latitude, from.longitude), LatLng(to.latitude, to.longitude))
        val result = WalkRouteResult(from, to, listOf(WalkPath(distance)))
        Handler(Looper.getMainLooper()).post { listener?.onWalkRouteSearched(result, 1000) }
    }
}
