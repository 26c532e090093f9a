package com.eltatra.business.model

class MapFilterItem {
    /** "1001" means collected points only. */
    var guid: String = ""
    var name: String? = null
    var iconPic: String? = null
}
