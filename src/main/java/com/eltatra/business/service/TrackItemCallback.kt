/*
 * Wraps a track-item response as a no-argument action that reports true and the item on success,
 * or false and null on failure.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.track.RoverTrackItem

// 轨迹项回调处理
internal class TrackItemCallback(
    private val response: HiResponse<RoverTrackItem>,
    private val callback: (Boolean, RoverTrackItem?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
