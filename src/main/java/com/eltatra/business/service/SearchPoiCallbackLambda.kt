/*
 * Wraps a POI keyword response in a no-argument action, so the callback gets true with the
 * response data on success, or false with null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.search.model.PoiKeywordsResult

internal class SearchPoiCallbackLambda(
    private val response: HiResponse<PoiKeywordsResult>,
    private val callback: (Boolean, PoiKeywordsResult?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
