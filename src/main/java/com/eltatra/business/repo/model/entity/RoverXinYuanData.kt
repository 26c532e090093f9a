package com.eltatra.business.repo.model.entity

/** The user's own map; guid is its map id. */
class RoverXinYuanData {
    var guid: String? = null
}
