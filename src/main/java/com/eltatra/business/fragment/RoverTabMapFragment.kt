/*
 * Runs the main map tab. It draws operation-point markers for the visible map area, shows a city
 * picker, a bottom list of topic cards paged per city, and a detail card for a tapped point. Once
 * the map loads, the city config sets currentProvinceItem and initDefaultCityItemData loads the
 * first card page and moves the camera there. Each camera stop that is not suppressed calls
 * refreshMapDataAfterChanged, which sends the visible bounds to searchMap and rebuilds markers in
 * initTabMapData. A marker tap switches city, opens a point's detail, or toggles a route point,
 * depending on currentMode. The needRefreshData and isShowUserLocation flags decide which camera
 * stops reload data.
 */
package com.eltatra.business.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.alibaba.fastjson.JSON
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.hello.rover.R
import com.cytavel.foundation.view.ext.gone
import com.cytavel.foundation.view.ext.hide
import com.cytavel.foundation.view.ext.unHide
import com.cytavel.hiubt.HiUbt
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.magiccube.utils.StringUtils
import com.cytavel.middleware.tablibrary.manager.TabManager
import com.cytavel.middleware.tablibrary.manager.model.TabInfo
import com.cytavel.middleware.tablibrary.manager.model.TabItemStyle
import com.cytavel.platform.service.account.AccountService
import com.cytavel.routerprotocol.service.homepage.HomeTabRegisterService
import com.eltatra.business.cityselect.CitySelectListener
import com.eltatra.business.cityselect.RoverCitySelectActivity
import com.eltatra.business.map.RoverGalleryViewHolder
import com.eltatra.business.map.RoverPointDetailActivity
import com.eltatra.business.map.fragment.RoverMapDetailFragment
import com.eltatra.business.map.marker.MarkerBuilder
import com.eltatra.business.map.marker.RoverMarkerFactory
import com.eltatra.business.map.marker.RoverMarkerLayoutHelper
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.model.MapFilterConfig
import com.eltatra.business.model.MapFilterItem
import com.eltatra.business.model.RoverLatLon
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.eltatra.business.repo.model.entity.UserMapItemData
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult
import com.eltatra.business.repo.model.entity.mapsearch.OperationPointSimpleItem
import com.eltatra.business.search.model.DingObjectInfo
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.search.normal.RoverNormalSearchActivity
import com.eltatra.business.widget.RoverMapFilterGroup
import com.eltatra.business.widget.RoverMapNewLineViewGroup
import com.eltatra.business.widget.RoverMapSearchRecommendGroup
import com.eltatra.business.widget.RoverSmartRefreshLayout
import com.eltatra.business.widget.RoverTravelMapScrollView
import com.eltatra.support.scope.MapConfigManager
import com.eltatra.support.scope.activity.RoverBaseActivity
import com.eltatra.support.scope.map.MapNavigator
import com.eltatra.support.scope.model.ProvinceGroup
import com.eltatra.support.scope.model.ProvinceItem
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * @Content: 这个是主地图
 */
class RoverTabMapFragment : RoverMapDetailFragment(), HomeTabRegisterService,
    RouteSearch.OnRouteSearchListener, AccountService.LoginListener {

    /**
     * The four AccountService login callbacks take no action here; login gating happens inline in
     * the collect and ding callbacks instead.
     */
    override fun onLoginSuccess() {

    }

    override fun onLoginCancel() {

    }

    override fun onLoginFailure() {

    }

    override fun onLogout() {

    }

    /**
     * After the base handles an un-ping broadcast, marks the topic card with this id as not
     * collected and sets the open bottom detail card, if there is one, to not collected.
     */
    override fun onUnPingSuccessNotify(id: String?) {
        super.onUnPingSuccessNotify(id)
        view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)?.updateCollectStateById(id, false)
        bottomDetailHolder?.updateCollectState(false)
    }

    /**
     * Mirror of onUnPingSuccessNotify: marks the matching topic card and the open bottom detail
     * card as collected.
     */
    override fun onPingSuccessNotify(id: String?) {
        super.onPingSuccessNotify(id)
        view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)?.updateCollectStateById(id, true)
        bottomDetailHolder?.updateCollectState(true)
    }

    /**
     * Only MODE_NORMAL loads region data on camera moves and opens point details on tap.
     * MODE_NEW_LINE turns taps into route points. MODE_EDIT_LINE has an empty tap branch and, like
     * MODE_NEW_LINE, skips data refresh.
     */
    companion object {
        const val MODE_NORMAL = 0
        const val MODE_NEW_LINE = 1
        const val MODE_EDIT_LINE = 2
    }

    /**
     * 记录地图缩放层级
     */
    var lastZoom: Float? = null

    /**
     * 记录地图中心点
     */
    var lastCenter: LatLng? = null

    /**
     * Marker shown in highlighted mode 1 after a normal-mode tap; closing the bottom card puts it
     * back to mode 0 and clears this field.
     */
    var currentClickItem: RoverMapMarkerItem? = null

    /**
     * True after the user asks for their own location. While it is set, camera stops neither
     * reload region data nor overwrite lastZoom/lastCenter.
     */
    var isShowUserLocation = false

    /**
     * One of the MODE_* constants; read by onMarkerClick and refreshMapDataAfterChanged, changed
     * by the new-line panel methods.
     */
    var currentMode = MODE_NORMAL

    /**
     * Selected city. It stays null until the city config loads or the user picks one, and the card
     * loading, camera restore and search entry all do nothing while it is null.
     */
    var currentProvinceItem: ProvinceItem? = null

    /**
     * Latest first-page result of the topic search; its pageCount limits how far load-more may go.
     */
    var currentResult: PoiKeywordsResult? = null

    /**
     * Holder of the open bottom detail card, or null once the card is closed; the ping broadcasts
     * update it.
     */
    var bottomDetailHolder: RoverGalleryViewHolder? = null

    /**
     * Walk route results keyed by a string built from the coordinates of two consecutive route
     * points. addRouterSearchPoint rebuilds it so only pairs still adjacent in routerList are
     * kept.
     */
    private var walkRouteResultMap: HashMap<String, WalkRouteResult> = HashMap()

    /**
     * Route points in the order tapped; each item's index is kept equal to its position in this
     * list.
     */
    var routerList = ArrayList<RoverMapMarkerItem>()

    /**
     * Created once in onMapLoaded. It must be non-null before addRouterSearchPoint needs a segment
     * that is not cached, because that call uses !!.
     */
    private var mRouteSearch: RouteSearch? = null

    /**
     * The single active top filter, or null when none is selected.
     */
    var currentSelFilterItem: MapFilterItem? = null

    /**
     * Set to false just before a camera move caused by a marker tap, so the next
     * onCameraChangeFinish skips one reload; that callback always sets it back to true.
     */
    var needRefreshData = true

    var defaultPageSize: Int = 20

    /**
     * Page of topic cards last requested; reset to 1 whenever the city changes.
     */
    var currentPageNum = 1

    /**
     * City marker items built by initCityLocationMarkers from cityDataList.
     */
    var realCityLocationMarkerList = ArrayList<RoverMapMarkerItem>()

    /**
     * Options made for the visible city markers; initTabMapData hands this same list object to
     * cityLocationMarkerOptionsList.
     */
    var realCityLocationMarkerOptionsList = ArrayList<MarkerOptions>()

    /**
     * Flattened leaf cities from cityConfigList. The map is keyed by city guid so onMarkerClick
     * can match a marker title; the list keeps every leaf in config order.
     */
    var cityDataMap: HashMap<String, ProvinceItem> = HashMap()
    var cityDataList: ArrayList<ProvinceItem> = ArrayList()

    private var cityConfigList: List<ProvinceGroup>? = null

    override fun initData() {

    }

    override fun getContentViewId(): Int {
        return R.layout.rover_tab_map_layout
    }

    override fun showBackIcon(): Boolean {
        return false
    }

    /**
     * After the base view setup, applies RoverBaseActivity.initActivity to the host activity with
     * fitSystem false.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        super.initView(rootView, savedInstanceState)
        initNavigation(activity, false)
    }

    /**
     * Sets the flag after the base handles the location request, so later camera stops do not
     * reload point data around the user.
     */
    override fun click2ShowUserLocation() {
        super.click2ShowUserLocation()
        isShowUserLocation = true
    }

    /**
     * Clears the user-location flag and moves back to the city's stored center and zoom; the
     * camera stop that follows reloads region data.
     */
    override fun click2ShowMapPoints() {
        isShowUserLocation = false
        restoreMapViewLocation()
    }

    /**
     * Load-more stays on unless the current page equals pageCount. With pageCount 3, page 3 turns
     * it off and page 2 leaves it on; with no result yet the comparison fails, so it is turned on.
     */
    fun adjustLoadMoreState() {
        if (currentPageNum == currentResult?.pageCount) {
            view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
                ?.setEnableLoadMore(false)
        } else {
            view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
                ?.setEnableLoadMore(true)
        }
    }

    /**
     * Wires the city button, the paged card list, the recommend panel and the card collect button.
     * Data loading waits for onMapLoaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens the city picker with a plain startActivity; the chosen city comes back through the
        // static listener set below, not through an activity result.
        this.view?.findViewById<LinearLayout>(R.id.ll_city_select_button)?.let {
            it.setOnClickListener{
                val intent = Intent(requireContext(), RoverCitySelectActivity::class.java)
                requireActivity().startActivity(intent)

            }
        }

        // Picking a city replaces currentProvinceItem and reloads the header, the first card page
        // and the camera position.
        RoverCitySelectActivity.setCitySelectListener(object :CitySelectListener{
            override fun onCitySelected(item: ProvinceItem) {
                currentProvinceItem = item
                initDefaultCityItemData()
            }

        })

        updateLocationView()


        initTopFilters()
        // Pull-to-refresh stays off. Load-more starts off and is turned on only by
        // adjustLoadMoreState once a first page has arrived.
        this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
            ?.setEnableRefresh(false)
        this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
            ?.setEnableLoadMore(false)
        this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
            ?.setRefreshFooter(ClassicsFooter(activity))
        // Asks for the page after currentPageNum. If that passes pageCount, for example page 3 of
        // 2, it only stops the footer. Handling of the reply, including any update of
        // currentPageNum, is left to OnViewCreatedLoadMore.
        this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
            ?.setOnLoadMoreListener {
                if (currentResult != null) {
                    Log.d("rover", "on loader more ${currentResult?.pageCount}, current = $currentPageNum")
                    val pageNum = currentPageNum + 1
                    if (pageNum > currentResult!!.pageCount) {
                        this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
                            ?.finishLoadMore()
                        return@setOnLoadMoreListener
                    }
                    // The query fields match the ones in initDefaultCityItemData, apart from
                    // pageNum, so each page continues the same list for the current city.
                    dataService.searchPoiKeywords(
                        PoiKeyWordsSearchRequest().apply {
                            this.pageNum = pageNum
                            this.pageSize = defaultPageSize
                            this.objectTypes = arrayListOf(6)
                            this.visitTypes = arrayListOf(1)
                            this.options = arrayListOf(1, 1004, 1006, 1007)
                            this.orderBy = "updateTime"
                            this.objectSubTypes = arrayListOf(1, 2, 3)
                            this.frontCityGuid = currentProvinceItem?.guid
                        }, OnViewCreatedLoadMore(this, pageNum))
                } else {
                    this.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)
                        ?.finishLoadMore()
                }
            }

        // Prepares the bottom recommend panel and sets its click handler.
        this.view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.initView()
        this.view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.configClickCallback(OnViewCreatedLogClick)

        // Same login gate as the card's ding callback. The loading state clears on both outcomes.
        this.view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)
            ?.configCollectCallback { item: UserMapItemData? ->
                // 判断登陆
                accountService?.let {
                    // When an account service exists and the user is not logged in, the tap only
                    // opens login; the user has to tap again afterwards. With no account service
                    // the check is skipped.
                    if (!it.isLogin()) {
                        it.startLogin(requireContext())
                        return@configCollectCallback
                    }
                }
                // Nothing happens for a null card. showLoading runs before either request, and the
                // callback objects receive the card and the point they act on.
                item?.let {
                    showLoading()
                    // The ping/unping broadcast that follows a success updates the card's state and count.
                    val point = PointItem().apply {
                        // viewType 1 marks the request target as a topic map, unlike the 0 used
                        // for operation points in showBottomDetailView.
                        this.viewType = 1
                        this.guid = item.mapId
                        this.name = item.name
                    }
                    // The card's current ding flag picks the call: a set flag cancels the collect,
                    // a missing or cleared one adds it.
                    if (item.dingObjectInfo != null && item.dingObjectInfo!!.dingFlag) {
                        dataService.cancelDing(point, OnViewCreatedUnping(this, item, point))
                    } else {
                        dataService.addDing(point, OnViewCreatedPing(this, item, point))
                    }
                }
            }
    }

    override fun initMap() {
        super.initMap()


    }

    /**
     * Creates the route searcher only on the first map load. An AMapException is printed and
     * leaves it null. The city config load then follows.
     */
    override fun onMapLoaded() {
        super.onMapLoaded()
        if (mRouteSearch == null) {
            try {
                mRouteSearch = RouteSearch(requireContext())
                mRouteSearch?.setRouteSearchListener(this)
            } catch (e: AMapException) {
                e.printStackTrace()
            }
        }
        // On success, stores the default city and the config tree and flattens it.
        // initDefaultCityItemData runs either way, but does nothing if no city has been set.
        dataService.loadCityConfig { result, data, cityConfigList ->
            if (result) {
                currentProvinceItem = data
                this@RoverTabMapFragment.cityConfigList = cityConfigList
                initCityDataMap()
            }
            initDefaultCityItemData()

        }
    }

    /**
     * Checks city markers first: a title that is a key of cityDataMap switches city. Otherwise
     * every marker is reset to mode 0, the tapped one is found by uuid, and currentMode decides
     * what follows. Always returns true, so the map treats the tap as handled.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val city = cityDataMap[marker?.title]
        if (city != null) {
            currentProvinceItem = city
            initDefaultCityItemData()
            return true
        }
        var viewMarkerItem: RoverMapMarkerItem? = null
        markerList?.forEach {
            it.updateMarkerMode(0)
            if (it.uuid == marker?.title) {
                viewMarkerItem = it
            }
        }
        if (currentMode == MODE_NORMAL) {
            viewMarkerItem?.let {
                it.updateMarkerMode(1)
                // Redraws all markers so the highlighted mode set just above is shown.
                initMarkers(null, zIndexBase, markerList)
                // The camera move below would otherwise trigger a region reload that replaces the
                // markers just redrawn.
                needRefreshData = false
                // Centers on the tapped point and keeps the current zoom by passing null; lat and
                // lon must be set on the item.
                moveMapCenterPoint(LatLng(it.lat!!, it.lon!!), null)
                it.attach?.let {
                    // Only attachments of type OperationPointSimpleItem load a detail card; any
                    // other attachment passes null, which does nothing.
                    showBottomDetailViewWithRequest(if (it is OperationPointSimpleItem) it else null)
                }
                currentClickItem = it
            }
        } else if (currentMode == MODE_NEW_LINE) {
            viewMarkerItem?.let {
                addRouterSearchPoint(it)
            }
        } else if (currentMode == MODE_EDIT_LINE) {
        }
        return true
    }

    /**
     * Toggles a tapped point in the route, renumbers and restyles every route point, and makes
     * sure each consecutive pair has a walk route. Example: with [A, B], tapping C gives [A, B, C]
     * and asks for B→C unless cached; tapping B again then gives [A, C], restores B's new-line
     * style, and needs A→C.
     */
    fun addRouterSearchPoint(item: RoverMapMarkerItem) {
        // 是否重复点击
        var pos = -1
        var index = 0
        for (i in routerList) {
            if (i.uuid == item.uuid) {
                pos = index
                break
            }
            index++
        }
        // pos is the first position in routerList whose uuid matches, or -1 when the point is not
        // in the route yet.
        if (pos >= 0) {
            // A point taken out of the route goes back to the new-line style of the other points.
            routerList.removeAt(pos).updateMarkerStyleType(RoverMarkerFactory.TYPE_NEW_LINE, RoverMarkerFactory.TYPE_SELECT)
        } else {
            routerList.add(item)
        }
        // Indexes follow list order, so removing a point moves every later point down by one.
        for (i in routerList.indices) {
            routerList[i].index = i
            routerList[i].updateMarkerStyleType(
                RoverMarkerFactory.TYPE_NEW_LINE_PICKED,
                RoverMarkerFactory.TYPE_SELECT
            )
        }
        val newRoutePointMap: HashMap<String, WalkRouteResult> = HashMap()
        // With zero or one route points this range is empty and no route is requested.
        for (i in 0 until routerList.size - 1) {
            val start = routerList[i]
            val end = routerList[i + 1]
            val key = "${start.lat}_${start.lon}}_${end.lat}_${end.lon}}"
            if (walkRouteResultMap.containsKey(key)) {
                newRoutePointMap[key] = walkRouteResultMap[key]!!
            } else {
                // The searcher answers asynchronously through onWalkRouteSearched; this loop does
                // not wait for the result.
                val startLatLngPoint = LatLonPoint(start.lat!!, start.lon!!)
                val endLatLngPoint = LatLonPoint(end.lat!!, end.lon!!)
                val fromAndTo = RouteSearch.FromAndTo(startLatLngPoint, endLatLngPoint)
                Log.d("rover", "start $startLatLngPoint, end = $endLatLngPoint")
                val query = RouteSearch.WalkRouteQuery(fromAndTo, 0)
                mRouteSearch!!.calculateWalkRouteAsyn(query)
            }
        }
        // The old map is replaced, so cached segments whose points are no longer adjacent are
        // dropped.
        walkRouteResultMap.clear()
        walkRouteResultMap = newRoutePointMap
        initMarkers(null, zIndexBase, markerList)
    }

    /**
     * Returns at once if the panel is already visible, so modes and styles are not applied twice.
     * Otherwise it shows the panel, hides the recommend group, switches to MODE_NEW_LINE and
     * restyles every marker as a selectable route point.
     */
    fun showNewLineGroupView() {
        if (view?.findViewById<RoverMapNewLineViewGroup>(R.id.map_new_line_view_group)?.visibility == View.VISIBLE) {
            return
        }
        view?.findViewById<RoverMapNewLineViewGroup>(R.id.map_new_line_view_group)?.visibility =
            View.VISIBLE
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.hide()
        view?.findViewById<RoverMapNewLineViewGroup>(R.id.map_new_line_view_group)
            ?.configCallback({
                hideNewLineGroupView()
            }, {
                startNewLineMode()
            })
        currentMode = MODE_NEW_LINE
        markerList?.forEach {
            it.updateMarkerStyleType(RoverMarkerFactory.TYPE_NEW_LINE, RoverMarkerFactory.TYPE_SELECT)
        }
        initMarkers(null, zIndexBase, markerList)
    }

    fun startNewLineMode() {
    }

    /**
     * Leaves new-line mode: shows the recommend group again, hides the panel, empties the route
     * and gives every marker its normal style before redrawing.
     */
    fun hideNewLineGroupView() {
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)!!
            .unHide()
        view?.findViewById<RoverMapNewLineViewGroup>(R.id.map_new_line_view_group)?.gone()
        routerList.clear()
        currentMode = MODE_NORMAL
        markerList?.forEach {
            it.updateMarkerStyleType(RoverMarkerFactory.TYPE_NORMAL, RoverMarkerFactory.TYPE_SELECT)
        }
        initMarkers(null, zIndexBase, markerList)
    }

    /**
     * Loads full point details by guid, using an empty string if the guid is null, together with
     * the current user's map guid. The card opens only when details come back non-null.
     */
    fun showBottomDetailViewWithRequest(simpleData: OperationPointSimpleItem?) {
        simpleData?.let {
            dataService.queryOperationPointDetail(simpleData.guid ?: "",
                dataService.currentUserInfo()?.xinYuanData?.guid) { suc, data ->
                data?.let {
                    showBottomDetailView(data)
                }
            }
        }
    }

    /**
     * Turns an operation point into a viewType 0 PointItem, swaps the recommend panel for the
     * detail card, and sets the card's open, close, navigate and ding actions. The holder becomes
     * bottomDetailHolder so ping broadcasts can update it.
     */
    fun showBottomDetailView(operationPoint: OperationPoint) {
        var mapPointItem = PointItem().apply {
            this.guid = operationPoint.guid
            this.originGuid = operationPoint.originGuid
            this.name = operationPoint.name
            this.lat = operationPoint.lat
            this.lon = operationPoint.lon
            this.operationPoint = operationPoint
            // 点位
            this.viewType = 0
            this.title = operationPoint.title
            this.iconPic = operationPoint.iconPic
            this.dingState = operationPoint.dingObjectInfo
            this.dingObjectInfo = operationPoint.dingObjectInfo
        }
        // 底部加载组件
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.hide()
        view?.findViewById<RelativeLayout>(R.id.map_detail_view_group)?.unHide()

        view?.findViewById<View>(R.id.map_bottom_gallery_item)?.let {
            // Posted so the card is measured first; the right bar is then raised to 1.5 times the
            // card height, for example 200 px gives 300 px.
            it.post {
                updateRightBarBottomMargin(((it.height * 1.5).toInt()), false)
            }
        }
        view?.findViewById<View>(R.id.map_bottom_gallery_item)?.setOnClickListener {
            // The user's map guid is read at click time, so it reflects the login state at that
            // moment rather than when the card opened.
            mapPointItem.mapId=
                dataService.currentUserInfo()?.xinYuanData?.guid
            RoverPointDetailActivity.start(requireContext(), mapPointItem)

        }
        // Closing hides the card, drops the holder, returns the highlighted marker to mode 0 and
        // redraws.
        view?.findViewById<ImageView>(R.id.map_bottom_gallery_close)?.setOnClickListener {
            closeBottomDetailView()
            bottomDetailHolder = null
            currentClickItem?.updateMarkerMode(0)
            initMarkers(null, zIndexBase, markerList)
            currentClickItem = null
        }
        val holder =
            RoverGalleryViewHolder(view!!.findViewById<View>(R.id.map_bottom_gallery_item))
        bottomDetailHolder = holder
        holder.bindData(mapPointItem, 0)
        holder.configNavigationCallback { point ->
            MapNavigator.navigate(requireActivity(),
                LatLng(point?.lat!!, point?.lon!!), point.name)
        }
        // The same login gate as the topic cards. After a successful call the count and flag on
        // mapPointItem change locally and the card is rebound, with no new detail request.
        holder.configDingCallback { item, ping ->
            accountService?.let {
                if (!it.isLogin()) {
                    it.startLogin(requireContext())
                    return@configDingCallback
                }
            }
            item?.let {
                if (item.dingState != null && item.dingState!!.dingFlag) {
                    // 取消顶
                    dataService.cancelDing(item) { suc, msg ->
                        if (suc) {
                            // Example: dingCount 5 with the flag set becomes 4 with the flag
                            // cleared.
                            mapPointItem.dingState?.dingCount = mapPointItem.dingState?.dingCount!!.dec()
                            mapPointItem.dingState?.dingFlag = false
                            holder.bindData(mapPointItem, 0)
                        }
                    }
                } else {
                    // 点顶
                    dataService.addDing(item) { suc, msg ->
                        if (suc) {
                            // A point that came without collect info starts from none.
                            if (mapPointItem.dingState == null) mapPointItem.dingState = DingObjectInfo()
                            // Example: a count of 3 becomes 4 and the flag is set.
                            mapPointItem.dingState?.dingCount = mapPointItem.dingState?.dingCount!!.inc()
                            mapPointItem.dingState?.dingFlag = true
                            holder.bindData(mapPointItem, 0)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Restores the recommend panel and the right bar margin saved by the base as
     * lastRightBarMarginValue. Callers clear bottomDetailHolder themselves.
     */
    fun closeBottomDetailView() {
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.unHide()
        view?.findViewById<RelativeLayout>(R.id.map_detail_view_group)?.gone()
        updateRightBarBottomMargin(lastRightBarMarginValue)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Links the card scroll view to the recommend panel and keeps the right bar above the panel.
     * Example: fragment height 2000 and panel margin 800 give a bottom margin of 1200.
     */
    private fun updateLocationView() {
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.subScrollView = view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.configSwitchCallback { margin: Int ->
                view?.findViewById<View>(R.id.rover_tab_map_fragment)?.let {
                    updateRightBarBottomMargin(it.height - margin)
                }
            }
        // Posted so the fragment's height is measured, as on the search page.
        view?.post {
            view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
                ?.updateViewInfo(view?.height ?: 0, ImmersionBar.getStatusBarHeight(requireActivity()))
        }

        // The panel starts in its middle state; search opens only once a city is known.
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.switchShowState(RoverMapSearchRecommendGroup.SHOW_MEDIAN)
        view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
            ?.onSearchClickCallback {
                if (currentProvinceItem != null) {
                    RoverNormalSearchActivity.start(requireContext(), currentProvinceItem)
                }
            }
    }

    /**
     * Reads the filter config as JSON. The top filter bar appears, placed below the status bar,
     * only when the parsed config has at least one navbar item. Any exception, from parsing or the
     * layout params cast, is swallowed and the rest of the setup is skipped.
     */
    fun initTopFilters() {
        try {
            val origin = MapConfigManager.getInstance().loadMapFilterConfig()
            if (StringUtils.isNotEmpty(origin)) {
                val filterConfig = JSON.parseObject(origin, MapFilterConfig::class.java)
                if (filterConfig != null && filterConfig.navbarItemList?.isNotEmpty() == true) {
                    view?.findViewById<HorizontalScrollView>(R.id.map_top_filter_scroll)?.let {
                        (it.layoutParams as FrameLayout.LayoutParams).topMargin =
                            ImmersionBar.getStatusBarHeight(requireActivity())
                    }
                    view?.findViewById<HorizontalScrollView>(R.id.map_top_filter_scroll)?.unHide()
                    view?.findViewById<RoverMapFilterGroup>(R.id.map_top_filter_group)?.initData(
                        filterConfig.navbarItemList) { item, selected ->
                        if (selected) {
                            currentSelFilterItem = item
                        } else {
                            currentSelFilterItem = null
                        }
                        refreshMapDataAfterChanged()
                    }
                }
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Shows the city's name, flag and find view, resets paging to 1 and requests the first card
     * page. On success it stores the result, moves the camera to the city, which in turn reloads
     * region markers, fills the cards and updates load-more. It needs a context and a view,
     * because it uses !!.
     */
    fun initDefaultCityItemData() {
        currentProvinceItem?.let { current ->
            view?.findViewById<TextView>(R.id.city_name)?.text = current.name
            Glide.with(context!!).load(current.getNationalFlagUrl()).into(view!!.findViewById<ImageView>(R.id.country_icon))
            view?.findViewById<RoverMapSearchRecommendGroup>(R.id.rover_map_search_recommend_group)
                ?.updateFindView(current)
            currentPageNum = 1
            dataService.searchPoiKeywords(
                PoiKeyWordsSearchRequest().apply {
                    this.pageNum = currentPageNum
                    this.pageSize = defaultPageSize
                    this.objectTypes = arrayListOf(6)
                    this.visitTypes = arrayListOf(1)
                    this.options = arrayListOf(1, 1004, 1006, 1007)
                    this.orderBy = "updateTime"
                    this.objectSubTypes = arrayListOf(1, 2, 3)
                    this.frontCityGuid = current.guid
                }) { result, data ->
                if (result) {
                    currentResult = data
                    restoreMapViewLocation()
                    view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)
                        ?.updateView(
                            convertData(data?.data), InitDefaultCityItemClick(this))
                    adjustLoadMoreState()

                }
            }
        }
    }

    /**
     * Copies each keyword result's topic fields into a card model. A null list gives an empty
     * result; a null topic gives nulls and zero counts.
     */
    fun convertData(data: List<PoiKeywordsData>?): List<UserMapItemData> {
        var result = ArrayList<UserMapItemData>()

        data?.forEach {
            var userData = UserMapItemData().apply {
                coverUrl = it.topic?.coverUrl
                title = it.topic?.topicName
                mapDesc = it.topic?.title
                showAddress = it.topic?.showAddress
                mapId = it.topic?.guid
                initialViewNum = it.topic?.initialViewNum ?: 0
                initialCollectionNum = it.topic?.initialCollectionNum ?: 0
                createUserInfo = it.topic?.createUserInfo
                dingObjectInfo = it.topic?.dingObjectInfo
                labelList = it.topic?.labelInfoList
                viewNum = it.topic?.viewNum ?: 0
            }

            result.add(userData)
        }
        return result
    }

    /**
     * Reloads region data unless the user-location view is active or a marker tap suppressed this
     * stop. The flag is always reset, so each suppression covers one camera stop.
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        super.onCameraChangeFinish(position)
        if (!isShowUserLocation && needRefreshData) {
            refreshMapDataAfterChanged()
        }
        needRefreshData = true
    }

    /**
     * Uses the city's scale, or zoom 12 if it has none. A city at exactly 0.0/0.0 counts as
     * invalid and only shows a toast, so the camera stays put.
     */
    fun restoreMapViewLocation() {
        currentProvinceItem?.let {
            val zoom = it.scaleNum ?: 12.0f
            if (it.lat == 0.0 && it.lon == 0.0) {
                Toast.makeText(requireContext(),
                    "无效地址(lat:${it.lat},lon:${it.lon})", Toast.LENGTH_SHORT).show()
            } else {
                Log.d("rover1",
                    "name = ${it.name}, lat = ${it.lat}, lon= ${it.lon}, scale = $zoom")
                moveMapCenterPoint(LatLng(it.lat, it.lon), zoom)
            }
        }
    }

    /**
     * Page view in and out events are paired with onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        HiUbt.getInstance().track(PageViewEvent("popin", "popin_map"))
    }

    override fun onStop() {
        super.onStop()
        HiUbt.getInstance().track(PageViewOutEvent("popin", "popin_map"))
    }

    /**
     * Loads points for the visible region, in normal mode only and while attached. The request
     * carries zoom, center, bounds corners, radius, city and the active filter. On success the map
     * and marker lists are cleared first; initTabMapData runs either way.
     */
    fun refreshMapDataAfterChanged() {
        if (currentMode == MODE_NORMAL) {
            if (context != null) {
                aMap?.let { aMap ->
                    val zoom = aMap.cameraPosition.zoom
                    Log.d("rover2", "map zoom = $zoom")
                    val visibleRegion = aMap.projection.visibleRegion
                    val farLeft = visibleRegion.farLeft
                    val nearRight = visibleRegion.nearRight
                    // 视野内地图对角线的一半就是显示半径
                    val distance = AMapUtils.calculateLineDistance(farLeft, nearRight)
                    Log.d("rover1", "distance = $distance")
                    // 地图中心点
                    var mapCenterLatLng = getMapCenterPoint()
                    if (!isShowUserLocation) {
                        lastZoom = zoom
                        lastCenter = mapCenterLatLng
                    }
                    val userMapId =
                        dataService.currentUserInfo()?.xinYuanData?.guid ?: ""
                    dataService.searchMap(
                        RoverMapSearchRequest().apply {
                            if (currentSelFilterItem != null) {
                                // A filter whose guid is "1001" sets isQueryCollect; any other
                                // filter is sent as a one-label list.
                                if (currentSelFilterItem!!.guid == "1001") {
                                    isQueryCollect = true
                                } else {
                                    labelIdList = arrayListOf(currentSelFilterItem!!.guid)
                                }
                            }
                            this.mapId = userMapId
                            // Zoom is truncated, so 11.7 is sent as 11.
                            this.scale = zoom.toInt()
                            // Example: a 10,000 m diagonal between the far-left and near-right
                            // corners gives a 5,000 m radius.
                            this.radius = distance / 2
                            this.queryScaleConfig = true//默认请求配置
                            this.cityCode = currentProvinceItem?.guid
                            this.lat = mapCenterLatLng?.latitude
                            this.lng = mapCenterLatLng?.longitude
                            this.leftTop = RoverLatLon().apply {
                                this.lat = farLeft.latitude
                                this.lon = farLeft.longitude
                            }
                            rightBottom = RoverLatLon().apply {
                                this.lat = nearRight.latitude
                                this.lon = nearRight.longitude
                            }

                        }) { suc, mapSearchResult ->
                        Log.d("rover2",
                            "map search result ${suc}, data = ${mapSearchResult?.userMapList?.size}, ddd = ${mapSearchResult?.operationPointSimpleList?.size}")
                        // clear map data
                        if (suc) {
                            this@RoverTabMapFragment.aMap?.clear()
                            markerList?.clear()
                            markerOptionsList.clear()
                            cityLocationMarkerOptionsList = null
                        }
                        initTabMapData(zoom, mapSearchResult)
                    }
                }
            }
        } else {
            // 新建路线或编辑路线时不加载数据
        }
    }

    /**
     * Flattens groups → cities → children into leaf cities. A repeated guid overwrites its map
     * entry but is added to the list again.
     */
    fun initCityDataMap() {
        cityDataMap.clear()
        cityDataList.clear()
        if (cityConfigList != null) {
            for (item in cityConfigList!!) {
                for (city in item.getData()) {
                    for (cityItem in city.getChildren()) {
                        cityDataMap[cityItem.guid] = cityItem
                        cityDataList.add(cityItem)
                    }

                }
            }
        }
    }

    /**
     * Rebuilds city markers from cityDataList. Every created marker option is added to
     * realCityLocationMarkerOptionsList, except items in the hidden style or without coordinates.
     */
    fun initCityLocationMarkers() {
        realCityLocationMarkerList.clear()
        realCityLocationMarkerOptionsList.clear()
        if (context == null) {
            return
        }
        var cityMarkers = MarkerBuilder.buildCityMarkers(aMap, cityDataList)
        if (cityMarkers != null) {
            realCityLocationMarkerList.addAll(cityMarkers)
        }
        Log.d("rover2",
            "data lisze = ${cityDataList.size}, realCityLocationMarkerList = ${realCityLocationMarkerList.size}")
        realCityLocationMarkerList.forEach {
            // Each city marker takes the next zIndexBase value, which advances the shared counter.
            // Selected markers are instead lifted to SELECT_ZINDEX.
            it.zIndex = zIndexBase++
            if (it.isSelectMode) {
                it.zIndex = SELECT_ZINDEX
            }
            RoverMarkerFactory.createMarkerView(requireContext(),
                it) { markerBitmap, item ->
                if (item.currentStyleType != RoverMarkerFactory.TYPE_HIDDEN && item.lat != null && item.lon != null) {
                    val markerOption =
                        MarkerOptions().apply {
                            position(LatLng(item.lat!!, item.lon!!))
                            title(item.uuid)
                            icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                            zIndex(item.zIndex)
                            anchor(item.anchorU, item.anchorV)
                        }
                    realCityLocationMarkerOptionsList.add(markerOption)
                }
            }
        }

    }

    /**
     * Replaces markerList only when the result has an operation point list. City markers are shown
     * only below zoom 10 and only when that list is empty. Example: zoom 8 with no points shows
     * cities; zoom 8 with three points shows just the points.
     */
    fun initTabMapData(zoom: Float, data: MapSearchResult?) {
        if (context == null) {
            return
        }

        if (data != null) {
            data.operationPointSimpleList?.let {
                markerList = RoverMarkerLayoutHelper.buildMarkerItems(aMap, it)
            }
        }

        // city
        Log.d("rover2",
            "markerlist = ${markerList?.size} zoom = $zoom, real = ${realCityLocationMarkerOptionsList.size}")
        if (zoom < 10) {
            if (markerList?.size == 0) {
                initCityLocationMarkers()
                // The base field now refers to the same list object, so later clears of the real
                // list also empty it.
                cityLocationMarkerOptionsList = realCityLocationMarkerOptionsList
            }

        }
        initMarkers(null, zIndexBase, markerList)
    }

    private fun initNavigation(context: Activity?, fitSystem: Boolean) {
        if (context != null) {
            RoverBaseActivity.initActivity(context, fitSystem)
        }
    }

    /**
     * Tab slot 1 creates a new instance of this fragment each time the provider is called.
     */
    override fun registerPageTab(context: Context?) {
        TabManager.getInstance().obtainTab(1).setPageProvider { RoverTabMapFragment() }
    }

    /**
     * Registers the tab at position 1 with tag "map" and the map tab icons.
     */
    override fun registerTabBasicInfo(context: Context?) {
        context?.run {
            registerTabBasicInfo(this,
                "地图",
                R.mipmap.rover_tabbar_map_unselected,
                R.mipmap.rover_tabbar_map_selected,
                1,
                "map")
        }
    }

    /**
     * The two styles differ only in tint color and icon; both use the title at text size 10.
     */
    private fun registerTabBasicInfo(context: Context,
                                     title: String,
                                     imgIdUnSelected: Int,
                                     imgIdSelected: Int,
                                     index: Int,
                                     tag: String?) {

        val resource = context.resources
        val tabUnselected = TabItemStyle().apply {
            this.tintColor =
                ResourcesCompat.getColor(resource, R.color.mine_tab_unselect_color,
                    null)
            this.text = title
            this.textSize = 10
            this.imageRes = imgIdUnSelected
        }
        val tabSelected = TabItemStyle().apply {
            this.tintColor =
                ResourcesCompat.getColor(resource, R.color.mine_tab_select_color,
                    null)
            this.text = title
            this.textSize = 10
            this.imageRes = imgIdSelected
        }
        val tabData = TabInfo().apply {
            this.position = index
            this.tag = tag
            this.tabSelected = tabSelected
            this.tabUnselected = tabUnselected
        }
        TabManager.getInstance().registerTabInfo(tabData)
    }

    /**
     * RouteSearch calls this for each walk query started in addRouterSearchPoint. It clears all
     * overlays on the map before checking the result, whatever the code.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) {
        Log.d("rover",
            "route result = ${result?.startPos}, end = ${result?.targetPos}")
        aMap!!.clear()
        if (code == 1000 && result != null) {
            if (result.paths != null && result.paths.size <= 0) {
                result.paths
            }
        }
    }

    override fun onBusRouteSearched(result: BusRouteResult?, code: Int) {

    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, code: Int) {

    }

    override fun onRideRouteSearched(result: RideRouteResult?, code: Int) {

    }


}
