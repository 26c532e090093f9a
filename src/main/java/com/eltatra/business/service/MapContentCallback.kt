/*
 * Turns a completed map-content response into a deferred action: on success it passes true and the
 * response data, otherwise false and null.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.MapContentResultData

// 地图内容回调处理
internal class MapContentCallback(
    private val response: HiResponse<MapContentResultData>,
    private val callback: (Boolean, MapContentResultData?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
