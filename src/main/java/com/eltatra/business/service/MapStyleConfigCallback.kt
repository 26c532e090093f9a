/*
 * Wraps a map-style config response as a deferred action. On success it passes the result's
 * string-keyed map of style items, and on failure it passes false and null.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.MapStyleConfigResult
import com.eltatra.business.repo.model.entity.MapStyleItem
import java.util.HashMap

// 地图样式配置回调处理
internal class MapStyleConfigCallback(
    private val response: HiResponse<MapStyleConfigResult>,
    private val callback: (Boolean, HashMap<String, MapStyleItem>?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data.map)
        } else {
            callback(false, null)
        }
    }
}
