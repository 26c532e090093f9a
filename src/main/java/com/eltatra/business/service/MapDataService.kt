/*
 * Implements RoverDataService over RoverApi. Most request methods pass a HiCall to call, which
 * awaits it in a coroutine of one main-dispatcher scope and then runs the callback that a builder
 * makes from the response. The state shared across calls is the signed-in user's rover info,
 * requested on login and cleared on logout by the listener added at construction; userMapId comes
 * from it and goes with most queries. The location from updateLocation feeds point searches, and
 * provinceGroups holds the city list from saveProvinceFile.
 */
package com.eltatra.business.service

import com.alibaba.fastjson.JSON
import com.cytavel.dbbundle.user.UserInfoManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.CallExtensions
import com.cytavel.networking.http.core.HiCall
import com.cytavel.networking.http.core.HiNetwork
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.platform.service.account.AccountService
import com.cytavel.router.ServiceRouter
import com.eltatra.business.map.model.MapDetailData
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.model.RoverUserInfo
import com.eltatra.business.repo.api.RoverApi
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.eltatra.business.repo.model.entity.RoverDingResult
import com.eltatra.business.repo.model.entity.RoverNavItem
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.search.model.RoverPointSearchResult
import com.eltatra.support.scope.cache.CommonCacheManager
import com.eltatra.support.scope.model.ProvinceGroup
import com.eltatra.support.scope.model.ProvinceItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The one data service: the screens' API (RoverDataService) and what the helpers in this package use.
 * Requests run off the main thread; results reach the helpers and callbacks on the main thread.
 */
class MapDataService : RoverDataService {
    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope and the rest;
     * Dispatchers.Main runs each launch on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var userInfo: RoverUserInfo? = null
    /**
     * Null until updateLocation runs; searchPoints then sends null lat and lon.
     */
    private var location: Pair<Double, Double>? = null

    @Volatile
    var provinceGroups: List<ProvinceGroup> = emptyList()

    /**
     * Each read calls HiNetwork.create again; no instance is kept in a field.
     */
    val api: RoverApi
        get() = HiNetwork.create(RoverApi::class.java)

    init {
        // If the router has no AccountService, no listener is added and nothing is loaded here.
        ServiceRouter.getService(AccountService::class.java)?.apply {
            addLoginListener(object : AccountService.LoginListener {
                override fun onLoginSuccess() = loadUserInfo()
                override fun onLoginCancel() {}
                override fun onLoginFailure() {}
                override fun onLogout() {
                    userInfo = null
                }
            })
            // Loads at once when a user is already signed in at construction, without waiting for
            // a login event.
            if (isLogin()) loadUserInfo()
        }
    }

    private fun loadUserInfo() {
        val user = UserInfoManager.getInstance().getUserInfo()
        // With no user id no request is sent and userInfo is left as it is.
        val userId = user.getUserId() ?: return
        call(api.roverLogin(userId, user.getToken())) {
            // An answer that arrives after a sign-out or for another user is dropped.
            if (UserInfoManager.getInstance().getUserInfo().getUserId() != userId) ({})
            else LoginCallbackLambda(it, this, EmptyUserInfoLambda, userInfo)
        }
    }

    /**
     * block is called with the response on the main thread once the await returns, so a builder
     * sees service state such as userInfo as it is then, not as it was when the request started.
     */
    private fun <T> call(hiCall: HiCall<T>, block: (HiResponse<T>) -> () -> Unit) {
        scope.launch {
            val response = CallExtensions.await(hiCall)
            handleResponse(response, block(response))
        }
    }

    fun handleMainScope(response: HiResponse<*>?, block: () -> Unit) {
        scope.launch { block() }
    }

    /**
     * Moves to the main thread before invokeCallback, so callers on any dispatcher can use it.
     */
    suspend fun handleResponse(response: HiResponse<*>, block: () -> Unit) {
        withContext(Dispatchers.Main) { invokeCallback(block) }
    }

    override fun currentUserInfo(): RoverUserInfo? = userInfo

    fun updateUserInfo(info: RoverUserInfo?) {
        userInfo = info
    }

    fun saveProvinceFile(data: ByteArray?) {
        // Null bytes or a null parse give an empty list; the bytes are read as UTF-8 JSON holding
        // an array of ProvinceGroup.
        provinceGroups = data?.let { JSON.parseArray(String(it), ProvinceGroup::class.java) } ?: emptyList()
    }

    /**
     * Null while signed out or before a login answer is stored; the queries then send no user map
     * id.
     */
    private val userMapId get() = userInfo?.xinYuanData?.guid

    override fun requestMapAction(objectType: Int, action: Int, mapId: String, callback: (Boolean) -> Unit) =
        call(api.roverMapAction(objectType, action, mapId)) { BooleanCallbackLambda(it, callback) }

    override fun searchPoiKeywords(request: PoiKeyWordsSearchRequest, callback: (Boolean, PoiKeywordsResult?) -> Unit) {
        scope.launch { searchKeywords(request, callback) }
    }

    override fun cancelDing(item: PointItem, callback: (Boolean, Any?) -> Unit) {
        scope.launch { CancelDingCoroutine(item, this@MapDataService, callback)() }
    }

    override fun ding(item: PointItem, callback: (Boolean, RoverDingResult?) -> Unit) {
        scope.launch { roverDing(item, callback) }
    }

    override fun loadCityConfig(callback: (Boolean, ProvinceItem?, List<ProvinceGroup>?) -> Unit) {
        // Cities come from every group's data and their children; the one whose guid equals the
        // located city code wins, else the first. With cities [A, B] and a code matching B, B is
        // passed; with no match, A; with no cities, false and a null city, with the groups still
        // passed.
        ProvinceCacheLookupCallback(this) { _, groups ->
            val cities = groups.flatMap { group -> group.getData().flatMap { it.getChildren() } }
            val code = LocationManager.getInstance().getCityCode()
            callback(cities.isNotEmpty(), cities.firstOrNull { it.guid == code } ?: cities.firstOrNull(), groups)
        }.invoke(true, CommonCacheManager.CITY_CONFIG)
    }

    /**
     * The caller's mapId is sent as the user map id instead of the stored userMapId.
     */
    override fun queryOperationPointDetail(guid: String, mapId: String?, callback: (Boolean, OperationPoint?) -> Unit) =
        call(api.queryOperationPoint(guid, mapId)) { OperationPointCallback(it, callback) }

    override fun searchMap(request: RoverMapSearchRequest, callback: (Boolean, MapSearchResult?) -> Unit) =
        call(api.searchMap(request)) { MapSearchCallbackLambda(it, callback) }

    override fun updateLocation(lat: Double, lon: Double) {
        // Read only by searchPoints.
        location = lat to lon
    }

    override fun queryMapDetail(mapId: String, channel: String, callback: (Boolean, String, MapDetailData?) -> Unit) =
        call(api.queryMapDetail(mapId, userMapId)) { MapDetailCallback(it, ChannelMapDetailCallback(callback, channel)) }

    override fun queryMapTrackList(mapId: String, callback: (Boolean, List<RoverTrackItem>?) -> Unit) =
        call(api.queryMapTrackList(mapId, userMapId)) { { callback(it.isSuccess(), it.data) } }

    override fun searchPoints(keyWords: String, cityCode: String?, callback: (Boolean, RoverPointSearchResult?) -> Unit) =
        call(api.searchPoints(keyWords, cityCode, userMapId, location?.first, location?.second)) {
            PointSearchCallbackLambda(it, callback)
        }

    override fun fetchNavItems(type: Int, cityCode: String, callback: (Boolean, List<RoverNavItem>?) -> Unit) =
        call(api.queryNavItemList(type, cityCode)) { NavItemListCallback(it, callback) }

    override fun fetchOperationPoints(cityCode: String, callback: (Boolean, List<OperationPoint>?) -> Unit) =
        call(api.queryHotPoiList(cityCode)) { HotPoiListCallback(it, callback) }

    override fun fetchKeywords(keyWords: String, cityGuid: String, callback: (Boolean, List<PoiKeywordsData>?) -> Unit) =
        call(api.searchKeyWordList(keyWords, cityGuid, userMapId)) { PoiKeywordsListCallbackLambda(it, callback) }
}
