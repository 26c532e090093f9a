/*
 * Exposes native actions to web pages through a hybrid bridge registered as the "RoverDefault"
 * service. Each method takes a JsCallProto from the page and most reply through
 * jsCallbackHandler.callbackOk using the call's callbackId. The replies carry login-gated map
 * data, user id and token, screen metrics, city code, location or city file text. jumpToAppMap and
 * goBack send no reply and instead act on an activity obtained from a static getActivityRef.
 * Several methods return early without calling back, so the page may never hear a result.
 */
package com.eltatra.business.album.hybrid

import android.content.Intent
import android.util.Log
import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.dbbundle.user.UserInfoManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.platform.service.account.AccountService
import com.cytavel.router.ServiceRouter
import com.cytavel.vehicle.ui.utils.DensityUtils
import com.eltatra.business.album.activity.RoverWebActivity
import com.eltatra.business.album.fragment.RoverHomeFragment
import com.eltatra.business.service.RoverDataService
import com.eltatra.support.scope.MapConfigManager
import com.eltatra.support.scope.service.ServiceRegistry
import org.json.JSONObject

/**
 * RoverDefault服务
 */
@HybridService(name = "RoverDefault")
class HybridRoverDefaultService: BaseHybridService() {

    /**
     * 跳转到地图详情
     */
    @HybridMethod
    fun jumpToAppMap(callProto: JsCallProto) {

        // Any exception, from parsing the model string as JSON or from starting the activity, is
        // swallowed, and no callback is sent.
        try {
            val data = JSONObject(callProto.model)
            // A missing mapId defaults to the empty string, which skips navigation entirely.
            val mapId = data.optString("mapId", "")
            if(mapId.isNotEmpty()) {
                val activityRef = RoverHomeFragment.getActivityRef()
                val activity = activityRef?.get()
                // If the home fragment's activity is gone, nothing is opened.
                if(activity != null) {
                    // The target screen is chosen by this action string, with the map id and a
                    // "topic" source passed as extras.
                    val intent = Intent("com.eltatra.map.detail")
                    intent.putExtra("mapID", mapId)
                    intent.putExtra("from", "topic")
                    activity.startActivity(intent)
                }
            }
        }
        catch(ex: Exception) {
        }
    }

    /**
     * 获取我的地图信息，未登录时拉起登录
     */
    @HybridMethod
    fun getMyMapInfo(callProto: JsCallProto) {

        val loginManager = ServiceRouter.getService(AccountService::class.java)
        // This also covers a missing account service, in which case loginManager is null and login
        // cannot be started.
        if (loginManager == null || !loginManager.isLogin) {
            val launchContext = MapConfigManager.getScope().getContext()
            launchContext?.let {
                loginManager?.startLogin(launchContext)
            }
            // Returning here means the page gets no callback while the user is logged out.
            return
        }

        // The cast with as throws if the registry returns null or a different type, and nothing in
        // this method catches that.
        val dataService = ServiceRegistry.queryDataService("USERRELATION_DATESERVICE") as RoverDataService
        val userInfo = dataService.getUserInfo()
        val myMapGuid = userInfo?.xinYuanData?.guid
        // If the user has no guid, the method returns and no callback is made.
        myMapGuid ?: return

        // The reply has the shape {"mapInfo":{"mapId":guid}}.
        val result = JSONObject()
        val mapInfoObject = JSONObject()
        mapInfoObject.put("mapId", myMapGuid)
        result.put("mapInfo", mapInfoObject)
        Log.d("rover", "getMyMapInfo result = $myMapGuid")
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 城市数据
     */
    @HybridMethod
    fun getFrontCityData(callProto: JsCallProto){

        val file = MapConfigManager.getScope().getCityFile()
        file ?: return
        val data = MapConfigManager.getScope().readBytes(file)
        // A missing city file or unreadable bytes ends the call with no callback.
        data ?: return

        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val dataStr = String(data)
        // Every occurrence of the label is replaced anywhere in the raw text, and the reply is a
        // plain string rather than a JSONObject.
        val convertedData = dataStr.replace("推荐", "热门")
        this.jsCallbackHandler.callbackOk(convertedData, callProto.callbackId)
    }

    /**
     * 返回上一页面
     */
    @HybridMethod
    fun goBack(callProto: JsCallProto) {
        // Errors raised while going back are swallowed, and goBack never calls back.
        try {
            val activityRef = RoverWebActivity.getActivityRef()
            val activity = activityRef?.get()
            activity?.onBackPressed()
        }
        catch (e: Exception) {

        }
    }

    /**
     * 获取用户Id
     */
    @HybridMethod
    fun getUserId(callProto: JsCallProto) {

        val user = UserInfoManager.getInstance().getUserInfo()
        val result = JSONObject()
        result.put("userId", user.getUserId())
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 获取用户Token
     */
    @HybridMethod
    fun getUserToken(callProto: JsCallProto) {

        val user = UserInfoManager.getInstance().getUserInfo()
        val result = JSONObject()
        // The user's token is handed to the web page as-is.
        result.put("token", user.getToken())
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 获取状态栏高度
     */
    @HybridMethod
    fun getStatusBar(callProto: JsCallProto) {

        val result = JSONObject()
        result.put("height", MapConfigManager.getStatusBarHeight())
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 获取当前城市编码
     */
    @HybridMethod
    fun getCurrentCityInfo(callProto: JsCallProto) {

        val cityCode = LocationManager.getInstance().getCityCode()
        val result = JSONObject()
        result.put("cityCode", cityCode)
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 底bar的高度
     */
    @HybridMethod
    fun getTabbarHeight(callProto: JsCallProto) {

        val result = JSONObject()
        // The height is a fixed 55 dp converted to pixels, not a measured bar.
        result.put("height", DensityUtils.dpToPx(55))
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }

    /**
     * 用户当前位置
     */
    @HybridMethod
    fun getUserLocation(callProto: JsCallProto) {

        val location = LocationManager.getInstance().getCurLatLng()
        val result = JSONObject()
        result.put("longitude", location.longitude)
        // Longitude and latitude are sent as separate top-level keys.
        result.put("latitude", location.latitude)
        this.jsCallbackHandler.callbackOk(result, callProto.callbackId)
    }
}
