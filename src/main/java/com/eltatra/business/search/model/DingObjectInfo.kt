package com.eltatra.business.search.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class DingObjectInfo : Serializable {
    var dingFlag: Boolean = false
    var dingCount: Int = 0

    /** The collect count under the name the list card reads: the same value as dingCount. */
    @get:JSONField(serialize = false)
    var dingNum: Int?
        get() = dingCount
        set(value) {
            dingCount = value ?: 0
        }
}
