/*
 * Wraps an operation-point response as a no-argument action that passes true and the point on
 * success, or false and null on failure.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.map.model.OperationPoint

// 运营点回调处理
internal class OperationPointCallback(
    private val response: HiResponse<OperationPoint>,
    private val callback: (Boolean, OperationPoint?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
