/*
 * Uncollect request: user, map and the objects to remove.
 */
package com.eltatra.business.repo.model.api

class RoverCancelDingRequest {
    var userId: String? = null
    var objects: MutableList<DingContentItem> = ArrayList()
    var mapId: String? = null
}
