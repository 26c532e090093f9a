package com.eltatra.business.repo.model.entity

class StyleJson {
    var title: String? = null
    var cornerPic: String? = null
    var objectExtList: List<String>? = null
    var trackDay: Int? = null
    var trackIndex: Int? = null
    /** Colour string such as "#FF6A3D". */
    var trackColor: String? = null
    /** "bottom", "top", "left" or "right". */
    var direction: String? = null
    var finalDirection: Int = DIRECTION_UNKOWN
    /** Offsets in dp; offsetXDp/offsetYDp hold them in px. */
    var offsetX: Int? = null
    var offsetY: Int? = null
    var offsetXDp: Int? = null
    var offsetYDp: Int? = null

    companion object {
        const val DIRECTION_UNKOWN = 0
        const val DIRECTION_BOTTOM = 1
        const val DIRECTION_TOP = 2
        const val DIRECTION_LEFT = 3
        const val DIRECTION_RIGHT = 4
    }
}
