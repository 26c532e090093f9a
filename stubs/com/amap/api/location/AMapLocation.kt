// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): a plain holder of a position,
// its district code (adCode) and city.
package com.amap.api.location

class AMapLocation(val latitude: Double, val longitude: Double, val adCode: String? = null, val city: String? = null)
