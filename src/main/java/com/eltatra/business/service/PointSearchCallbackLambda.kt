/*
 * Wraps a point search response in a no-argument action, so the callback gets true with the
 * response data on success, or false with null otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.search.model.RoverPointSearchResult

internal class PointSearchCallbackLambda(
    private val response: HiResponse<RoverPointSearchResult>,
    private val callback: (Boolean, RoverPointSearchResult?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
