/*
 * Completion callback for un-pinging a map point. It hides loading, and on success clears the
 * item's ping flag and broadcasts the point's guid locally.
 */
package com.eltatra.business.fragment

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.repo.model.entity.UserMapItemData

internal class OnViewCreatedUnping(
    private val fragment: RoverTabMapFragment,
    private val item: UserMapItemData?,
    private val point: PointItem,
) : Function2<Boolean, Any?, Unit> {
    override fun invoke(success: Boolean, result: Any?) {
        fragment.hideLoading()
        if (success) {
            // Both item and its dingObjectInfo may be null; the result argument is never read.
            item?.dingObjectInfo?.dingFlag = false
            val intent = Intent("com.eltatra.action.unping")
            intent.putExtra("mapId", point.guid)
            // With the tab closed no screen is left to hear it.
            fragment.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
        }
    }
}
