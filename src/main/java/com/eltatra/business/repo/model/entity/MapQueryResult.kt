/*
 * Answer of a map query: a list of user map items.
 */
package com.eltatra.business.repo.model.entity

class MapQueryResult {
    var data: List<UserMapItemData>? = null
}
