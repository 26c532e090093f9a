/*
 * Point search answer: a nullable list of home point search items.
 */
package com.eltatra.business.search.model

class RoverPointSearchResult {
    var homePointSearchItemList: List<HomePointSearchResultItem>? = null
}
