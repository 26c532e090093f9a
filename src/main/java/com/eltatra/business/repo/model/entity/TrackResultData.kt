/*
 * Track list answer wrapping a nullable list of track items.
 */
package com.eltatra.business.repo.model.entity

class TrackResultData {
    var data: List<TrackItemData>? = null
}
