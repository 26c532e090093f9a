/*
 * Serializable link from a track segment to one operation point.
 */
package com.eltatra.business.repo.model.entity.track

import com.eltatra.business.map.model.OperationPoint
import java.io.Serializable

class TrackPointRelation : Serializable {
    var operationPoint: OperationPoint? = null
}
