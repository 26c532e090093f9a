/*
 * Wraps a RoverXinYuanData response in a no-argument action that passes the callback the data on
 * success and null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.RoverXinYuanData

internal class XinYuanCallbackLambda(
    private val response: HiResponse<RoverXinYuanData>,
    private val callback: (RoverXinYuanData?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(response.data)
        } else {
            callback(null)
        }
    }
}
