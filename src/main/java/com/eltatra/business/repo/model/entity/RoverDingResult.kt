/*
 * Collect answer carrying a single map id string.
 */
package com.eltatra.business.repo.model.entity

class RoverDingResult {
    var mapId: String? = null
}
