package com.eltatra.business.repo.model.entity.track

import com.eltatra.business.model.RoverLatLon
import java.io.Serializable

class RoverTrackSegmentItem : Serializable {
    var roverPosList: List<RoverLatLon>? = null
    /** Drawable id of the line texture; null for a plain line. */
    var polyLineIconRes: Int? = null
    /** Colour string such as "#FF6A3D". */
    var polyLineColor: String? = null
    var trackPointRelationList: List<TrackPointRelation>? = null
}
