/*
 * Declares the asynchronous calls the screens make for maps, points, searches, city config and
 * dinging, plus one synchronous user-info read. Each callback receives a Boolean first and then
 * nullable result data, so callers must handle a null payload. Several methods are default aliases
 * that only forward to one abstract method. An implementation overrides the base method and every
 * alias follows it.
 */
package com.eltatra.business.service

import com.eltatra.business.map.model.MapDetailData
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.model.RoverUserInfo
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.eltatra.business.repo.model.entity.RoverDingResult
import com.eltatra.business.repo.model.entity.RoverNavItem
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.search.model.RoverPointSearchResult
import com.eltatra.support.scope.model.ProvinceGroup
import com.eltatra.support.scope.model.ProvinceItem

/**
 * The data service the screens use; every callback runs on the main thread.
 */
interface RoverDataService {
    fun requestMapAction(objectType: Int, action: Int, mapId: String, callback: (Boolean) -> Unit)

    fun searchPoiKeywords(request: PoiKeyWordsSearchRequest, callback: (Boolean, PoiKeywordsResult?) -> Unit)

    fun cancelDing(item: PointItem, callback: (Boolean, Any?) -> Unit)

    /**
     * Default alias that forwards to cancelDing with the same item and callback, so overriding
     * cancelDing changes both.
     */
    fun unDing(item: PointItem, callback: (Boolean, Any?) -> Unit) = cancelDing(item, callback)

    fun ding(item: PointItem, callback: (Boolean, RoverDingResult?) -> Unit)

    /**
     * Default alias of ding; the callback passed in is handed on unchanged.
     */
    fun addDing(item: PointItem, callback: (Boolean, RoverDingResult?) -> Unit) = ding(item, callback)

    fun loadCityConfig(callback: (Boolean, ProvinceItem?, List<ProvinceGroup>?) -> Unit)

    fun queryOperationPointDetail(guid: String, mapId: String?, callback: (Boolean, OperationPoint?) -> Unit)

    /**
     * requestOperationPoint and fetchPointDetail both forward their arguments unchanged to
     * queryOperationPointDetail.
     */
    fun requestOperationPoint(guid: String, mapId: String?, callback: (Boolean, OperationPoint?) -> Unit) =
        queryOperationPointDetail(guid, mapId, callback)

    fun fetchPointDetail(guid: String, mapId: String?, callback: (Boolean, OperationPoint?) -> Unit) =
        queryOperationPointDetail(guid, mapId, callback)

    fun searchMap(request: RoverMapSearchRequest, callback: (Boolean, MapSearchResult?) -> Unit)

    fun updateLocation(lat: Double, lon: Double)

    /**
     * Unlike the other calls, this callback carries a String between the Boolean and the detail
     * data.
     */
    fun queryMapDetail(mapId: String, channel: String, callback: (Boolean, String, MapDetailData?) -> Unit)

    fun queryMapTrackList(mapId: String, callback: (Boolean, List<RoverTrackItem>?) -> Unit)

    fun searchPoints(keyWords: String, cityCode: String?, callback: (Boolean, RoverPointSearchResult?) -> Unit)

    fun fetchNavItems(type: Int, cityCode: String, callback: (Boolean, List<RoverNavItem>?) -> Unit)

    fun fetchOperationPoints(cityCode: String, callback: (Boolean, List<OperationPoint>?) -> Unit)

    fun fetchKeywords(keyWords: String, cityGuid: String, callback: (Boolean, List<PoiKeywordsData>?) -> Unit)

    /**
     * Synchronous, with no callback, and may return null.
     */
    fun currentUserInfo(): RoverUserInfo?

    fun getUserInfo(): RoverUserInfo? = currentUserInfo()

    /**
     * getUserInfo and queryUserInfo both return whatever currentUserInfo returns, null included.
     */
    fun queryUserInfo(): RoverUserInfo? = currentUserInfo()
}
