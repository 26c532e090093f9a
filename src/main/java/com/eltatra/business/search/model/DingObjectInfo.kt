package com.eltatra.business.search.model

import java.io.Serializable

class DingObjectInfo : Serializable {
    var dingFlag: Boolean = false
    var dingCount: Int = 0

    /** The collect count under the name the list card reads: the same value as dingCount. */
    var dingNum: Int?
        get() = dingCount
        set(value) {
            dingCount = value ?: 0
        }
}
