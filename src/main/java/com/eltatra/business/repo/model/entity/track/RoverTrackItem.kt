/*
 * Serializable track: ids, name, picture, reason, length and time texts, collect state and its
 * segments. PointItem keeps one for track cards; segments hold the positions and linked points.
 */
package com.eltatra.business.repo.model.entity.track

import com.eltatra.business.search.model.DingObjectInfo
import java.io.Serializable

class RoverTrackItem : Serializable {
    var guid: String? = null
    var relId: String? = null
    var originGuid: String? = null
    var name: String? = null
    var mainPic: String? = null
    var recommendReason: String? = null
    var overallLength: String? = null
    var tourTime: String? = null
    var totalTime: String? = null
    var dingObjectInfo: DingObjectInfo? = null
    var trackSegmentList: List<RoverTrackSegmentItem>? = null
}
