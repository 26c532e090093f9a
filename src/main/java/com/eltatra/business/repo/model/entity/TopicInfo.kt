/*
 * Topic fields from the keyword search: ids, pictures, texts, counters, creator, collect state and
 * labels. The three counters are plain ints that stay 0 when absent; the objects are nullable.
 */
package com.eltatra.business.repo.model.entity

import com.eltatra.business.search.model.DingObjectInfo

/** A travel map ("topic") as returned by the keyword search. */
class TopicInfo {
    var guid: String? = null
    var coverUrl: String? = null
    var mainPic: String? = null
    var showAddress: String? = null
    var topicName: String? = null
    var title: String? = null
    var topicDesc: String? = null
    var viewNum: Int = 0
    var initialViewNum: Int = 0
    var initialCollectionNum: Int = 0
    var createUserInfo: CreateUserInfo? = null
    var dingObjectInfo: DingObjectInfo? = null
    var labelInfoList: List<LabelInfo>? = null
}
