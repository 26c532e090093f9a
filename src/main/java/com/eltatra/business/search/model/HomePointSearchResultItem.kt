package com.eltatra.business.search.model

import com.eltatra.business.map.model.OperationPoint

class HomePointSearchResultItem {
    var type: Int? = null
    var guid: String? = null
    var name: String? = null
    var address: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var dingObjectInfo: DingObjectInfo? = null
    var operationPoint: OperationPoint? = null

    companion object {
        /** A point of the user's own map: its detail is fetched before it is shown. */
        const val TYPE_MY = 1
    }
}
