/*
 * Wraps a user-map query response as a deferred action: success passes true and the list held in
 * the result's data field, failure passes false and null.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.MapQueryResult
import com.eltatra.business.repo.model.entity.UserMapItemData

// 用户地图列表回调处理
internal class UserMapListCallback(
    private val response: HiResponse<MapQueryResult>,
    private val callback: (Boolean, List<UserMapItemData>?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data.data)
        } else {
            callback(false, null)
        }
    }
}
