// Stand-in for the AMap search SDK's core types (com.amap.api.services.core).
package com.amap.api.services.core

class AMapException(message: String? = null) : Exception(message)

data class LatLonPoint(val latitude: Double, val longitude: Double)
