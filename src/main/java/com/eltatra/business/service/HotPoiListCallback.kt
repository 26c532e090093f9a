/*
 * Turns a completed hot-POI response into a no-argument action. It delivers the result's operation
 * point list on success, or false and null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.repo.model.entity.HotPoiDataResult

// 热门POI列表回调处理
internal class HotPoiListCallback(
    private val response: HiResponse<HotPoiDataResult>,
    private val callback: (Boolean, List<OperationPoint>?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data.operationPointList)
        } else {
            callback(false, null)
        }
    }
}
