/*
 * Runs a keyword search scoped to the current user's map. It awaits the call and reports true with
 * data or false with null through handleResponse.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.CallExtensions
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.search.model.PoiKeywordsResult

/**
 * 关键词查询
 */
internal suspend fun MapDataService.searchKeywords(
    request: PoiKeyWordsSearchRequest,
    callback: (Boolean, PoiKeywordsResult?) -> Unit
) {
    // Overwrites any mapId the caller set, and sets null when no user or map data is stored.
    request.mapId = currentUserInfo()?.xinYuanData?.guid
    val call = api.searchKeyWords(request)
    val response = CallExtensions.await(call)
    handleResponse(response) {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
