/*
 * Keyword search page: page count, default 0, and the hits.
 */
package com.eltatra.business.search.model

class PoiKeywordsResult {
    var pageCount: Int = 0
    var data: List<PoiKeywordsData>? = null
}
