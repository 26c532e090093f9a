/*
 * Reduced operation point in map search answers: id, title, reason, pictures and coordinates.
 */
package com.eltatra.business.repo.model.entity.mapsearch

class OperationPointSimpleItem {
    var guid: String? = null
    var title: String? = null
    var recommendReason: String? = null
    var mainPic: String? = null
    var iconPic: String? = null
    var lat: Double? = null
    var lon: Double? = null
}
