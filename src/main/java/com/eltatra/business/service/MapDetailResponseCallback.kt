/*
 * Wraps a map-detail response as a no-argument action; invoking it reports true plus the data on
 * success, or false plus null on failure.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.map.model.MapDetailData

// 地图详情响应回调处理
internal class MapDetailResponseCallback(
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
