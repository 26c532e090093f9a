/*
 * Defers delivery of a map-detail response: calling it passes true with the data when the response
 * succeeded, else false with null.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.map.model.MapDetailData

// 地图详情回调处理
internal class MapDetailCallback(
    private val response: HiResponse<MapDetailData>,
    private val callback: (Boolean, MapDetailData?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
