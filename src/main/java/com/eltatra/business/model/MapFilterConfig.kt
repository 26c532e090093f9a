/*
 * Map filter bar configuration: the list of filter items to show.
 */
package com.eltatra.business.model

class MapFilterConfig {
    var navbarItemList: List<MapFilterItem> = emptyList()
}
