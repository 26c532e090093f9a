package com.eltatra.business.model

import java.io.Serializable

/** Precomputed gallery card layout, in px. */
class ItemLayoutInfo : Serializable {
    var width: Int = 0
    var marginLeft: Int = 0
    var marginRight: Int = 0
    var scrollX: Int = 0
}
