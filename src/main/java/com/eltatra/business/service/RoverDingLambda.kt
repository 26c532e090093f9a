/*
 * Adds a point annotation from a PointItem and the stored user guid. It builds a request with one
 * content item holding one point, then adjusts the object types by view type and operation point.
 * It then sends the request and reports the outcome through handleResponse.
 */
package com.eltatra.business.service

import com.cytavel.dbbundle.db.DBManager
import com.cytavel.magiccube.utils.StringUtils
import com.cytavel.networking.http.core.CallExtensions
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.repo.model.api.DingContentItem
import com.eltatra.business.repo.model.api.DingPoint
import com.eltatra.business.repo.model.api.RoverDingRequest
import com.eltatra.business.repo.model.entity.RoverDingResult

/**
 * 点标注-新增
 */
internal suspend fun  MapDataService.roverDing(
    pointItem: PointItem,
    callback: (Boolean, RoverDingResult?) -> Unit
) {
    val request = RoverDingRequest()
    val curUser = DBManager.getInstance().getUserDBAccessor()
    val userId = curUser.getUserGuid()
    request.setUserId(userId)
    val item = DingContentItem()
    val point = DingPoint()
    request.getContents().add(item)
    item.setPoints(ArrayList())
    item.getPoints()?.add(point)
    // A non-empty origin guid takes precedence over the point's own guid, for both the item id and
    // the point id.
    if (StringUtils.isNotEmpty(pointItem.getOriginGuid())) {
        item.setObjectId(pointItem.getOriginGuid())
        point.setObjectId(pointItem.getOriginGuid())
    } else {
        item.setObjectId(pointItem.getGuid())
        point.setObjectId(pointItem.getGuid())
    }
    item.setName(pointItem.getName())
    point.setName(pointItem.getName())
    point.setAddress(pointItem.getName())
    point.setLat(pointItem.getLat())
    point.setLon(pointItem.getLon())
    pointItem.getObjectType()?.let {
        item.setObjectType(it)
        point.setObjectType(it)
    }
    request.setMapId(currentUserInfo()?.xinYuanData?.guid)
    // viewType 为 1 时，类型改为 11 且不带点位
    if (pointItem.getViewType() == 1) {
        item.setObjectType(11)
        point.setObjectType(11)
        // Nulling the list removes the point built above from the request, although its fields
        // stay set.
        item.setPoints(null)
    }

    // viewType 为 2 时，类型改为 7 且不带点位
    if (pointItem.getViewType() == 2) {
        item.setObjectType(7)
        item.setPoints(null)
    }

    // 类型为 1 且没有运营点时，设置type为10
    if (item.getObjectType() == 1 && pointItem.getOperationPoint() == null) {
        item.setObjectType(10)
        point.setObjectType(10)
    }

    pointItem.getMapType()?.let {
        request.setMapType(it)
    }
    val call = api.roverDing(request)
    // Suspends until the call completes. handleResponse then runs the block that reports success
    // as true with data and failure as false with null.
    val response = CallExtensions.await(call)
    handleResponse(
        response
    ){
        if (response.isSuccess()) {
            callback(true, response.data)
        } else {
            callback(false, null)
        }
    }
}
