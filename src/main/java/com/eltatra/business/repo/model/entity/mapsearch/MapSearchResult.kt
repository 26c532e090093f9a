/*
 * Map search answer: user maps and simple operation points, each list nullable.
 */
package com.eltatra.business.repo.model.entity.mapsearch

import com.eltatra.business.repo.model.entity.UserMapItemData

class MapSearchResult {
    var userMapList: List<UserMapItemData>? = null
    var operationPointSimpleList: List<OperationPointSimpleItem>? = null
}
