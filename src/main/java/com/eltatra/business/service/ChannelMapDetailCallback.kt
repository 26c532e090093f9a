/*
 * Adapts a three-argument callback to the two-argument map-detail shape by inserting the fixed
 * channel string between success and data.
 */
package com.eltatra.business.service

import com.eltatra.business.map.model.MapDetailData

// map类回调适配器：添加渠道标识
internal class ChannelMapDetailCallback(
    private val callback: (Boolean, String, MapDetailData?) -> Unit,
    private val channel: String,
) : (Boolean, MapDetailData?) -> Unit {
    override fun invoke(success: Boolean, data: MapDetailData?) {
        callback(success, channel, data)
    }
}
