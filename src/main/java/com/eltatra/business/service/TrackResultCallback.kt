/*
 * Wraps a track response as a deferred action that reports success, the shared flag, and the data
 * or null.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.track.RoverTrackResult
import kotlin.jvm.internal.Ref

// 轨迹结果回调处理
internal class TrackResultCallback(
    private val response: HiResponse<RoverTrackResult>,
    private val callback: (Boolean, Boolean, RoverTrackResult?) -> Unit,
    private val flag: Ref.BooleanRef,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            // The flag's element is read at invoke time, so changes made earlier through the
            // shared Ref show up here.
            callback(true, flag.element, response.data)
        } else {
            callback(false, flag.element, null)
        }
    }
}
