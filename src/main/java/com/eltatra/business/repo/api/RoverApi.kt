/*
 * Declares the rover server requests; each returns a HiCall, which the caller must await or run,
 * and MapDataService does that through its call helper.
 */
package com.eltatra.business.repo.api

import com.cytavel.networking.http.core.HiCall
import com.eltatra.business.map.model.MapDetailData
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.model.RoverUserInfo
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.repo.model.api.RoverCancelDingRequest
import com.eltatra.business.repo.model.api.RoverDingRequest
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.eltatra.business.repo.model.entity.HotPoiDataResult
import com.eltatra.business.repo.model.entity.RoverDingResult
import com.eltatra.business.repo.model.entity.RoverNavItemResult
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.search.model.RoverPointSearchResult

/**
 * The rover server's endpoints. userMapId is the caller's own map guid (RoverUserInfo.xinYuanData),
 * by which the server reports what the caller has collected.
 */
interface RoverApi {
    /**
     * token may be null; the returned RoverUserInfo carries the user map id sent with the other
     * queries.
     */
    fun roverLogin(userId: String, token: String?): HiCall<RoverUserInfo>

    fun roverDing(request: RoverDingRequest): HiCall<RoverDingResult>

    fun roverCancelDing(request: RoverCancelDingRequest): HiCall<Any>

    /**
     * mapId is required here, unlike the nullable user map ids of the queries.
     */
    fun roverMapAction(objectType: Int, action: Int, mapId: String): HiCall<Any>

    fun searchKeyWords(request: PoiKeyWordsSearchRequest): HiCall<PoiKeywordsResult>

    fun searchKeyWordList(keyWords: String, cityGuid: String, userMapId: String?): HiCall<PoiKeywordsResult>

    /**
     * lat and lon are optional; MapDataService sends null for both before any location is stored.
     */
    fun searchPoints(keyWords: String, cityCode: String?, userMapId: String?, lat: Double?, lon: Double?): HiCall<RoverPointSearchResult>

    fun searchMap(request: RoverMapSearchRequest): HiCall<MapSearchResult>

    /**
     * userMapId is nullable; MapDataService sends null while no signed-in user's map id is known.
     */
    fun queryMapDetail(mapId: String, userMapId: String?): HiCall<MapDetailData>

    fun queryMapTrackList(mapId: String, userMapId: String?): HiCall<List<RoverTrackItem>>

    /**
     * MapDataService passes its own caller's mapId here rather than the stored one.
     */
    fun queryOperationPoint(guid: String, userMapId: String?): HiCall<OperationPoint>

    fun queryNavItemList(type: Int, cityCode: String): HiCall<RoverNavItemResult>

    fun queryHotPoiList(cityCode: String): HiCall<HotPoiDataResult>
}
