/*
 * One user map as the map search lists it: ids, texts, cover, counters, creator, labels, collect
 * state and an optional embedded topic; the counters default to 0.
 */
package com.eltatra.business.repo.model.entity

import com.eltatra.business.search.model.DingObjectInfo

class UserMapItemData {
    var guid: String? = null
    var mapId: String? = null
    var name: String? = null
    var title: String? = null
    var coverUrl: String? = null
    var mapDesc: String? = null
    var showAddress: String? = null
    var objectType: Int? = null
    var viewNum: Int = 0
    var initialViewNum: Int = 0
    var initialCollectionNum: Int = 0
    var createUserInfo: CreateUserInfo? = null
    var labelList: List<LabelInfo>? = null
    var dingObjectInfo: DingObjectInfo? = null
    var topic: TopicInfo? = null
}
