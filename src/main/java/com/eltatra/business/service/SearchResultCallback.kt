/*
 * Wraps a search response as a no-argument action passing true and the search result on success,
 * or false and null on failure.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.search.model.RoverSearchResult

// 搜索结果回调处理
internal class SearchResultCallback(
    private val response: HiResponse<RoverSearchResult>,
    private val callback: (Boolean, RoverSearchResult?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
