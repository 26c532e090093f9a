/*
 * Serializable point as the server sends it: ids, texts, address, pictures, coordinates, collect
 * state, media and extra strings. PointItem, search rows and track relations embed it, and
 * PointItem falls back to its dingObjectInfo for the collect state.
 */
package com.eltatra.business.map.model

import com.eltatra.business.search.model.DingObjectInfo
import java.io.Serializable

class OperationPoint : Serializable {
    var guid: String? = null
    var originGuid: String? = null
    var name: String? = null
    var title: String? = null
    var subTitle: String? = null
    var recommendReason: String? = null
    var address: String? = null
    var iconPic: String? = null
    var mainPic: String? = null
    var cornerPic: String? = null
    var lat: Double? = null
    var lon: Double? = null
    /** Same values as HomePointSearchResultItem.type. */
    var dataType: Int? = null
    var dingObjectInfo: DingObjectInfo? = null
    var mediaInfoList: MutableList<MediaInfoItem>? = null
    var objectExtList: List<String>? = null
}
