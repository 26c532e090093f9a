/*
 * Wraps a finished response as a no-argument action that passes only its success, true or false,
 * to the callback.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse

// 通用布尔结果回调处理
internal class BooleanResultCallback(
    private val response: HiResponse<Any>,
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true)
        } else {
            callback(false)
        }
    }
}
