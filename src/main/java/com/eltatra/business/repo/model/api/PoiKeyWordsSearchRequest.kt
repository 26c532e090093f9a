/*
 * Keyword search paging and filters; left unchanged it asks for page 1 of 10 results, with every
 * filter list null.
 */
package com.eltatra.business.repo.model.api

class PoiKeyWordsSearchRequest {
    var pageNum: Int = 1
    var pageSize: Int = 10
    var objectTypes: List<Int>? = null
    var visitTypes: List<Int>? = null
    var options: List<Int>? = null
    var objectSubTypes: List<Int>? = null
    var orderBy: String? = null
    var frontCityGuid: String? = null
    var mapId: String? = null
}
