/*
 * Builds a cancel-ding request for one map point and suspends until the API call completes. It
 * then hands the success flag and the raw response to the callback through the service's
 * main-scope handler.
 */
package com.eltatra.business.service

import com.cytavel.dbbundle.store.DbAccessor
import com.cytavel.networking.http.core.CoroutineSupport
import com.cytavel.magiccube.utils.StringUtils
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.repo.model.api.DingContentItem
import com.eltatra.business.repo.model.api.DingPoint
import com.eltatra.business.repo.model.api.RoverCancelDingRequest

// 取消打卡协程处理
internal class CancelDingCoroutine(
    private val pointItem: PointItem,
    private val service: MapDataService,
    private val callback: (Boolean, Any?) -> Unit,
) {
    suspend operator fun invoke() {
        val request = RoverCancelDingRequest()
        request.userId = DbAccessor.getInstance().getUserDb().getUserId()

        val contentItem = DingContentItem()
        val dingPoint = DingPoint()

        request.objects.add(contentItem)

        val objectType = pointItem.objectType
        if (objectType != null) {
            contentItem.objectType = objectType
            dingPoint.objectType = objectType
        }
        // The object id falls back in order: originGuid, then guid, then relId. For example, an
        // empty originGuid with guid "g1" gives "g1".
        if (StringUtils.isNotEmpty(pointItem.originGuid)) {
            contentItem.objectId = pointItem.originGuid
        } else if (StringUtils.isNotEmpty(pointItem.guid)) {
            contentItem.objectId = pointItem.guid
        } else {
            contentItem.objectId = pointItem.relId
        }
        contentItem.name = pointItem.name
        dingPoint.objectId = pointItem.guid
        dingPoint.name = pointItem.name
        dingPoint.address = pointItem.name
        dingPoint.lat = pointItem.lat
        dingPoint.lon = pointItem.lon
        request.mapId = service.currentUserInfo()?.xinYuanData?.guid

        // The view type overrides the point's own object type on the content item: 1 becomes 11, 2
        // becomes 7, and any other value keeps the type.
        if (pointItem.viewType == 1) {
            contentItem.objectType = 11
        } else if (pointItem.viewType == 2) {
            contentItem.objectType = 7
        }

        // This runs after the view-type override, so only a type still equal to 1 with no
        // operation point becomes 10, on both objects.
        if (contentItem.objectType == 1 && pointItem.operationPoint == null) {
            contentItem.objectType = 10
            dingPoint.objectType = 10
        }

        val call = service.api.roverCancelDing(request)
        val response = CoroutineSupport.await(call)

        // The callback gets the success flag and the whole response, inside the block passed to
        // the service's main-scope handler.
        service.handleMainScope(response) {
            callback(response.isSuccess(), response)
        }
    }
}
