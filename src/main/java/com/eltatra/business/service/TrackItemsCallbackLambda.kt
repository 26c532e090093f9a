/*
 * Wraps a track response in a no-argument action that shares a list holder with its creator. On
 * success, non-null track data replaces the held list, and the callback gets the held list in both
 * branches.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.TrackItemData
import com.eltatra.business.repo.model.entity.TrackResultData
import kotlin.jvm.internal.Ref

internal class TrackItemsCallbackLambda(
    private val response: HiResponse<TrackResultData>,
    private val callback: (List<TrackItemData>?) -> Unit,
    private val list: Ref.ObjectRef<List<TrackItemData>>
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            response.data.data?.let { list.element = it }
            callback(list.element)
        } else {
            callback(list.element)
        }
    }
}
