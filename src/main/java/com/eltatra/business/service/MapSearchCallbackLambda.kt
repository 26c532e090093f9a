/*
 * Wraps a map search response in a no-argument action, so the callback gets true with the response
 * data on success, or false with null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult

internal class MapSearchCallbackLambda(
    private val response: HiResponse<MapSearchResult>,
    private val callback: (Boolean, MapSearchResult?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
