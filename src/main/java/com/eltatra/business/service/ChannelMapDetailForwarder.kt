/*
 * Forwards map-detail results to a wider callback, adding the channel given at construction as the
 * middle argument.
 */
package com.eltatra.business.service

import com.eltatra.business.map.model.MapDetailData

// map转发适配器：添加渠道标识
internal class ChannelMapDetailForwarder(
    private val callback: (Boolean, String, MapDetailData?) -> Unit,
    private val channel: String,
) : (Boolean, MapDetailData?) -> Unit {
    override fun invoke(success: Boolean, data: MapDetailData?) {
        callback(success, channel, data)
    }
}
