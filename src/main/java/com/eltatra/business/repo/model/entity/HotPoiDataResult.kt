/*
 * Answer of the hot points query: a list of operation points.
 */
package com.eltatra.business.repo.model.entity

import com.eltatra.business.map.model.OperationPoint

class HotPoiDataResult {
    var operationPointList: List<OperationPoint>? = null
}
