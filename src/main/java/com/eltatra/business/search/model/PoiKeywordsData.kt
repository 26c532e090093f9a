/*
 * One keyword search hit with a nullable topic and a nullable operation point.
 */
package com.eltatra.business.search.model

import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.repo.model.entity.TopicInfo

class PoiKeywordsData {
    var topic: TopicInfo? = null
    var operationPoint: OperationPoint? = null
}
