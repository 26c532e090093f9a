/*
 * Serializable latitude and longitude pair, both defaulting to 0.0.
 */
package com.eltatra.business.model

import java.io.Serializable

class RoverLatLon : Serializable {
    var lat: Double = 0.0
    var lon: Double = 0.0
}
