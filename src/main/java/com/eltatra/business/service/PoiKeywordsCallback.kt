/*
 * Wraps a POI keyword response as a no-argument action passing true and the keyword result on
 * success, or false and null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.search.model.PoiKeywordsResult

// POI关键词结果回调处理
internal class PoiKeywordsCallback(
    private val response: HiResponse<PoiKeywordsResult>,
    private val callback: (Boolean, PoiKeywordsResult?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
