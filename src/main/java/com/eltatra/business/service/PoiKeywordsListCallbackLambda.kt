/*
 * Wraps a keyword search response in a no-argument action that passes only the inner data list:
 * true with that list on success, false with null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.model.PoiKeywordsResult

internal class PoiKeywordsListCallbackLambda(
    private val response: HiResponse<PoiKeywordsResult>,
    private val callback: (Boolean, List<PoiKeywordsData>?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data.data)
        } else {
            callback(false, null)
        }
    }
}
