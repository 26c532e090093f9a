/*
 * Shows one rover map: an AMap view with a custom style, markers for the map's points, numbered
 * markers and polylines for its tracks, and a horizontal card gallery kept in step with the map.
 * Setup runs in three steps: onCreate registers the broadcast receiver, onViewCreated finds the
 * map view, and onActivityCreated runs initViews, MapView.onCreate and initMap. Once the map has
 * loaded, its callback starts initData, which chains the detail query, the track query, the track
 * merge, the polylines and finally the gallery. Scrolling the gallery or tapping a marker ends in
 * moveCameraByIndex, which rebuilds markerList, redraws through initMarkers and recentres through
 * adjustMapCamera. Collect taps go through collectClick, whose behaviour depends on channel, and
 * onResume reloads under rules tied to ignoreUpdate and the login state.
 */
package com.eltatra.business.map.fragment

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.gyf.barlibrary.ImmersionBar
import com.hello.library.permission.dialog.PermissionTipDialog
import com.hello.rover.R
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.permission.PermissionSettingHelper
import com.cytavel.hiubt.UbtTracker
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.magiccube.utils.StringUtils
import com.cytavel.mapbundle.MapLocationHelper
import com.cytavel.mapbundle.MapStyleManager
import com.cytavel.platform.service.account.AccountService
import com.cytavel.publicbundle.utils.DensityUtils
import com.cytavel.router.ServiceRouter
import com.cytavel.vehicle.ui.utils.SizeUtils
import com.eltatra.business.callback.DataResult
import com.eltatra.business.dialog.RoverCollectPromptDialog
import com.eltatra.business.map.RoverGalleryAdapter
import com.eltatra.business.map.RoverMapLinearLayoutManager
import com.eltatra.business.map.marker.RoverMarkerFactory
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.map.model.MapDetailData
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.map.overlay.PolylineOverlay
import com.eltatra.business.map.widget.RoverLinearRecyclerView
import com.eltatra.business.model.ItemLayoutInfo
import com.eltatra.business.repo.model.entity.MapStyleItem
import com.eltatra.business.repo.model.entity.StyleJson
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.repo.model.entity.track.RoverTrackSegmentItem
import com.eltatra.business.search.model.DingObjectInfo
import com.eltatra.business.service.RoverDataService
import com.eltatra.support.scope.map.MapNavigator
import com.eltatra.support.scope.service.ServiceRegistry
import com.yanzhenjie.permission.AndPermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * globalViewAtFirst is read in onCreate. When it is true, or when the channel is "my",
 * autoScrollToFirstItem starts false, so the gallery's first scroll frames the map through
 * click2ShowMapPoints instead of centring on the first card. Of the two listener interfaces, only
 * marker clicks do any work; the camera callbacks are empty.
 */
open class RoverMapDetailFragment(var globalViewAtFirst: Boolean = false) : BaseFragment(),
    AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Marker z-order values. Ordinary point markers take NORMAL_ZINDEX, and a marker in select
     * mode takes SELECT_ZINDEX, one higher, so initMarkers draws it above the others.
     */
    companion object {
        //普通index=9999
        val NORMAL_ZINDEX = 9999f

        //选中index=10000
        val SELECT_ZINDEX = 10000f
    }

    override fun getContentViewId() = R.layout.rover_map_detail_layout

    /**
     * 获取地图view id, 子类可进行覆盖
     */
    open fun getMapViewId(): Int {
        return R.id.rover_root_map
    }

    /**
     * Null until initMap reads it from roverMapView. onLocationPermissionSuccess,
     * getMapCenterPoint and moveCamera dereference it with !!, so they need initMap to have found
     * a map first.
     */
    var aMap: AMap? = null

    /**
     * Replaced by initData on each successful detail query. Its pointList is the shared list
     * behind the gallery cards, markerList and the marker-click lookup, so gallery index i and
     * point i are the same item.
     */
    var detail: MapDetailData? = null

    /**
     * 处理上次的登陆状态
     */
    var lastLoginState: Boolean? = null
    /**
     * Re-added to the map by every initMarkers call. Nothing in this class assigns it, so while it
     * stays null no city markers are drawn, and updateMapMarkerAndPolylines never redraws them.
     */
    var cityLocationMarkerOptionsList: ArrayList<MarkerOptions>? = null

    /**
     * 控制是否更新
     */
    var ignoreUpdate = false

    /**
     * Looked up once when the fragment is constructed. The as cast throws if the registry returns
     * null or another type, so the fragment cannot be created without a RoverDataService under
     * that key.
     */
    val dataService = ServiceRegistry.queryDataService("USERRELATION_DATESERVICE") as RoverDataService

    /**
     * Starting centre and zoom, copied from detail on each load. adjustMapCamera applies them to
     * the first selection only and then sets all three back to null; after that the camera follows
     * the selected marker.
     */
    var initLat: Double? = null
    var initLon: Double? = null
    var initScaleNum: Float? = null

    /**
     * Returns when detached. If AndPermission.b reports false for the fine-location permission, a
     * request chain is built: its first callback leads to onLocationPermissionSuccess, and its
     * second leads to the further checks below. If the check passes at once, success runs
     * directly, so the markers are redrawn and the user position is shown.
     */
    protected open fun locationPermission() {
        if (context == null) {
            return
        }
        if (!AndPermission.b(this, locationNecessaryPermissions)) {
            AndPermission.a(this)
                    .a()
                    .a(locationNecessaryPermissions)
                    .a {
                        onLocationPermissionSuccess()
                    }
                    .b {
                        // In the second callback, AndPermission.a chooses between the settings
                        // dialog and an immediate failure. When the settings dialog closes,
                        // AndPermission.b is checked again to pick success or failure.
                        if (AndPermission.a(this, locationNecessaryPermissions)) {
                            PermissionSettingHelper.showSettingDialog(context, it
                            ) {
                                if (AndPermission.b(this, locationNecessaryPermissions)) {
                                    onLocationPermissionSuccess()
                                } else {
                                    onLocationPermissionFailed()
                                }
                            }
                        } else {
                            onLocationPermissionFailed()
                        }
                    }.s_()
        } else {
            onLocationPermissionSuccess()
        }
    }

    private fun onLocationPermissionSuccess() {
        // Redraws with clearMap true. This wipes the map and re-adds the polylines, city markers,
        // track markers and the point markers from markerList before the position marker is added.
        initMarkers(currentMarkerPointItem, NORMAL_ZINDEX, markerList, true)
        showUserLocationMarker { pos ->
            val markerOption = MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.cur_position))
                    .zIndex(100f)
                    .rotateAngle(180f)
                    .anchor(0.5f, 1f)
            // The position marker is not kept in any list, so the next aMap.clear() in initMarkers
            // or updateMapMarkerAndPolylines removes it. Fitting a one-point list makes moveCamera
            // centre on the user.
            aMap!!.addMarker(markerOption)
            val list = ArrayList<LatLng>()
            list.add(pos)
            moveCamera(list)
        }
    }

    /**
     * Passed as a single permission to every AndPermission check and request in this class.
     */
    val locationNecessaryPermissions = Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Shows the location-service dialog only when the system location service is off. A denied
     * permission with the service on ends without any message.
     */
    private fun onLocationPermissionFailed() {
        if (!MapLocationHelper.isLocationServiceEnabled(requireContext())) {
            showLocationServiceView()
        }
    }

    /**
     * Exceptions from dismiss are printed and dropped, so a failed dismiss does not propagate out
     * of the click handlers that call this.
     */
    private fun safeDismiss(mDialog: Dialog?) {
        if (mDialog != null) {
            try {
                mDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 地图定位服务弹框
     */
    protected open fun showLocationServiceView() {
        val customView = LayoutInflater.from(context).inflate(R.layout.main_location_service_dialog, null)
        //设置宽度
        val width = Resources.getSystem().displayMetrics.widthPixels
        // The dialog cannot be cancelled, so it closes only through its two buttons, and each
        // button dismisses it first. Its width is the system screen width minus
        // DensityUtils.dp2px(context, 64F).
        val mDialog = EasyBikeDialog.Builder(context)
                .setCancelable(false)
                .setContentView(customView)
                .create()
        mDialog?.setDialogWidth((width - DensityUtils.dp2px(context, 64F)).toInt())
        mDialog?.setCancelable(false)
        mDialog?.show()
        customView.findViewById<View>(R.id.agreement_tv).setOnClickListener {
            safeDismiss(mDialog)
            // Opens the location-source settings. When no activity handles that action, it falls
            // back to the general settings screen.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
        customView.findViewById<View>(R.id.sign_out_tv).setOnClickListener {
            safeDismiss(mDialog)
        }
    }

    var mapID = ""
    var channel = ""
    /**
     * Has to run before any load: initData returns while mapID is empty. channel selects the
     * tracking events, the marker styles and the collect behaviour, with the values "topic", "my"
     * and "collect" handled below.
     */
    fun setInitData(mapID: String, from: String) {
        this.mapID = mapID
        this.channel = from
    }

    /**
     * May be null. onResume then treats the user as logged out, and collectClick on the topic
     * channel skips the login check.
     */
    val accountService =
        ServiceRouter.getService(AccountService::class.java)

    var roverMapView: MapView? = null

    var mapContentList: ArrayList<PointItem>? = null

    /**
     * Runs after onViewCreated has set roverMapView, so MapView.onCreate receives the saved state
     * before initMap asks the view for its map. The back icon's visibility comes from the
     * overridable showBackIcon.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        roverMapView?.onCreate(savedInstanceState)
        initMap()
        view?.findViewById<ImageView>(R.id.map_back_icon)?.visibility =
            if (showBackIcon()) View.VISIBLE else View.GONE
    }

    /**
     * Left empty; view setup happens in onViewCreated and onActivityCreated instead.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {

    }

    /**
     * Replays queued ding results on the main thread through the same hooks the broadcast receiver
     * uses, with true meaning ding and false meaning undo, then empties the queue. Nothing in this
     * class adds entries, so with an empty map it returns at once.
     */
    fun dealPendingDingActions() {
        if (pendingDingMap.isEmpty()) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            pendingDingMap.forEach { key, value ->
                if (value) {
                    onPingSuccessNotify(key)
                } else {
                    onUnPingSuccessNotify(key)
                }
            }
            pendingDingMap.clear()
        }
    }

    /**
     * Forwards the fragment lifecycle to the MapView, as the other lifecycle overrides below do.
     */
    override fun onPause() {
        super.onPause()
        roverMapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        roverMapView?.onResume()
        var loginState = accountService?.isLogin() ?: false
        // Reload rule: once the map has loaded, every resume reloads unless ignoreUpdate is set;
        // otherwise a reload happens only when a previous login state exists and differs. Example:
        // collectClick on topic while logged out sets ignoreUpdate and opens login. On return
        // after logging in, the first condition fails, false differs from true, and the data
        // reloads. If login was cancelled, nothing reloads. The first resume has no previous state
        // and relies on onMapLoaded instead.
        if (isMapLoaded && !ignoreUpdate) {
            initData()
        } else {
            val pre = lastLoginState
            if (pre != null && pre != loginState) {
                initData()
            }
        }
        // Cleared after every resume, so ignoreUpdate suppresses at most one reload.
        ignoreUpdate = false
        lastLoginState = loginState

        // Each resume requests a location and passes any non-null fix to
        // dataService.updateLocation; a null result is only logged.
        MapLocationHelper.requestLocation(requireContext()) {
            Log.d("rover1", "location = ${it?.adCode} cityCode = ${it?.city}")
            it?.let { loc ->
                dataService.updateLocation(loc.latitude, loc.longitude)
            }
        }

        dealPendingDingActions()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        roverMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        roverMapView?.onSaveInstanceState(outState)
    }

    /**
     * Undoes onCreate and initMap: the camera listener is removed and the receiver is
     * unregistered, so broadcasts sent after destruction no longer reach this fragment's adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        aMap?.removeOnCameraChangeListener(this)
        roverMapView?.onDestroy()
        Log.d("rover", "on destroy = $aMap, rover map = $roverMapView")
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    /**
     * 注册广播，用来第一次成功ping的时候，更新本地的列表状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listens for the same two actions that collectClick sends on the topic channel, so this
        // page and any other registered page update their cards. Both actions carry the map id in
        // the "mapId" extra.
        val filter = IntentFilter()
        filter.addAction("com.eltatra.action.ping")
        filter.addAction("com.eltatra.action.unping")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiver, filter)
        // isMyChannel reads channel here, so setInitData has to run before onCreate for the "my"
        // case to take effect.
        if (isMyChannel() || globalViewAtFirst) {
            autoScrollToFirstItem = false
        }
    }

    /**
     * 这里处理ping和取消ping的状态更新
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the adapter is updated directly. A
        // null intent, or an intent with another action, is ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.eltatra.action.ping" -> {
                    var id = intent.getStringExtra("mapId")
                    Log.d("rover2", "ping broadcast = $id")
                    onPingSuccessNotify(id)
                }
                "com.eltatra.action.unping" -> {
                    var id = intent.getStringExtra("mapId")
                    Log.d("rover2", "ping unbroadcast = $id")
                    onUnPingSuccessNotify(id)
                }
            }
        }
    }

    /**
     * Open so subclasses can react to ding changes. Before initGalleryView has built the adapter,
     * the update is skipped.
     */
    protected open fun onPingSuccessNotify(id: String?) {
        galleryAdapter?.updateDingStateByMapId(id, true)
    }

    protected open fun onUnPingSuccessNotify(id: String?) {
        galleryAdapter?.updateDingStateByMapId(id, false)
    }

    protected open fun showBackIcon(): Boolean {
        return true
    }

    /**
     * The gallery's size-change callback re-runs adjustRightBarBottomMargin, so the self-location
     * button's bottom margin follows the card height.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roverMapView = view.findViewById<MapView>(getMapViewId())
        view.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.configSizeChangeCallback { old, new ->
            adjustRightBarBottomMargin()
        }
    }

    fun initViews() {
        view?.findViewById<ImageView>(R.id.map_back_icon)?.apply {
            // The cast assumes the back icon sits in a ConstraintLayout. Its top margin is set to
            // the status-bar height from ImmersionBar, so it starts below the status bar.
            val lp = layoutParams as ConstraintLayout.LayoutParams
            activity?.let {
                val statusBarHeight: Int = ImmersionBar.getStatusBarHeight(it)
                lp.topMargin = statusBarHeight
            }
            setOnClickListener {
                activity?.finish()
            }
        }
        view?.findViewById<ImageView>(R.id.rover_map_self_icon)?.setOnClickListener {
            click2ShowUserLocation()
        }
        view?.findViewById<ImageView>(R.id.rover_map_global_icon)?.setOnClickListener {
            click2ShowMapPoints()
        }
    }

    open fun click2ShowUserLocation() {
        // Without the permission, a tip dialog explains the request first, and only its confirm
        // button continues to locationPermission; the cancel button just dismisses it. With the
        // permission, locationPermission runs straight away.
        activity?.let { activity ->
            if (!AndPermission.b(activity as Context, locationNecessaryPermissions)) {
                PermissionTipDialog.show(activity,
                    "「泡泡旅行」申请授权定位权限",
                    "用于在地图上显示您的位置信息",
                    {
                        locationPermission()
                    }, { dialog ->
                        dialog?.dismiss()
                    })
            } else {
                //没有被禁用
                locationPermission()
            }
        }
    }

    open fun click2ShowMapPoints() {
        Log.d("rover1", "click2ShowMapPoints = $detail， scalnum = ${detail?.scaleNum}")
        detail?.let {
            // A centre is used only when lat, lon and scaleNum are all present. Otherwise the
            // camera fits every point that has both coordinates, and points missing either are
            // skipped. If no point remains, moveCamera returns without moving. Nothing happens
            // while detail is null.
            if (it.lat == null || it.lon == null || it.scaleNum == null) {
                //这里简单处理，如果经纬度空，就自适应
                val points = ArrayList<LatLng>()
                it.pointList?.let {list ->
                    list.forEach {item ->
                        item.lat ?: return@forEach
                        item.lon ?: return@forEach
                        points.add(LatLng(item.lat ?: 0.0, item.lon ?: 0.0))
                    }
                }
                moveCamera(points)
            } else {
                moveMapCenterPoint(LatLng(it.lat ?: 0.0, it.lon ?: 0.0), it.scaleNum)
            }
        }
    }

    open fun onMapLoaded() {
        // initData starts before isMapLoaded is set, so onResume's reload branch opens only after
        // this first load has begun.
        initData()
        isMapLoaded = true
    }

    /**
     * Configures the map once: world vector map, custom style from MapStyleManager, start zoom 4,
     * no zoom buttons and no rotation. The map-loaded listener is what triggers the first data
     * load.
     */
    open fun initMap() {
        roverMapView?.loadWorldVectorMap(true)
        Log.d("rover1", "roverMapView = $roverMapView")
        aMap = roverMapView?.map
        aMap?.let { aMap ->
            aMap.setMapCustomEnable(true) //开启自定义地图
            aMap.showMapText(true)
            val customMapStyleOptions = CustomMapStyleOptions()
                .setEnable(true)
                .setStyleId(MapStyleManager.getInstance().getStyleConfig().getStyleId())
            aMap.setCustomMapStyle(customMapStyleOptions)
            aMap.moveCamera(CameraUpdateFactory.zoomTo(4f))
            aMap.uiSettings.isZoomControlsEnabled = false //是否缩小放大按钮
            aMap.uiSettings.setRotateGesturesEnabled(false) //地图是否可以旋转
            aMap.setOnMapLoadedListener {
                onMapLoaded()
            }
            aMap.setOnMarkerClickListener(this)
            aMap.addOnCameraChangeListener(this)
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Markers carry the point's roverUUID as their title, so a tapped marker is matched back
        // to its gallery index. That index is stored in triggerShowPositionByClick and the gallery
        // scrolls there; the scroll listener then selects it once the card is fully visible.
        detail?.pointList?.let { list ->
            list.forEachIndexed { i, item ->
                if (item.roverUUID() == marker?.title) {
                    triggerShowPositionByClick = i
                    view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.scrollToIndex(i)
                }
            }
        }
        // Returns true for every marker, so each tap is reported as handled.
        return true
    }

    /**
     * Converts the pixel centre of the MapView to a LatLng, using x + width / 2 and y + height /
     * 2. Example: x 0, width 1080, y 200 and height 1600 give the point (540, 1000). Returns null
     * while roverMapView is null.
     */
    open fun getMapCenterPoint(): LatLng? {
        roverMapView?.let { rv ->
            val mapLeft = rv.left
            val mapTop = rv.top
            val mapRight = rv.right
            val mapBottom = rv.bottom
            val projection = aMap!!.projection
            return projection.fromScreenLocation(Point((rv.x + (mapRight - mapLeft) / 2).toInt(), (rv.y + (mapBottom - mapTop) / 2).toInt()))
        }
        return null
    }

    open fun moveMapCenterPoint(
        latLng: LatLng,
        zoom: Float? = null
    ) {
        Log.d("rover", "move Camera = $latLng, zoom $zoom")
        // With a zoom, two camera moves run: first the centre, then the zoom. Without one, the
        // current zoom is kept.
        if (zoom != null) {
            aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            aMap?.moveCamera(CameraUpdateFactory.zoomTo(zoom))
        } else {
            aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    /**
     * Fits all given points with padding from SizeUtils.dp2px: 100 on the left and right, 160 at
     * the top and 320 at the bottom, in the argument order of newLatLngBoundsRect. An empty list
     * returns before any bounds are built.
     */
    fun moveCamera(list: List<LatLng>) {
        Log.d("rover", "move Camera = ${list.size}")
        if (list.isEmpty()) {
            return
        }

        val boundsBuilder = LatLngBounds.Builder()
        list.forEach { boundsBuilder.include(it) }
        val cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), SizeUtils.dp2px(100), SizeUtils.dp2px(100), SizeUtils.dp2px(160), SizeUtils.dp2px(320))
        aMap!!.moveCamera(cameraUpdate)
        Log.d("rover", "move Camera = ${list.size}")
    }

    /**
     * Every channel puts the selected marker into mode 1; the topic channel also logs the title
     * and style type.
     */
    fun initSelectMarkerType(item: RoverMapMarkerItem) {
        if (channel == "topic") {
            item.updateMarkerMode(1)
            Log.d("rover2", "select name = ${item.title}, select = ${item.currentStyleType}")
        } else {
            item.updateMarkerMode(1)
        }
    }

    /**
     * Rebuilt by moveCameraByIndex with one item per detail.pointList entry, in the same order, so
     * adjustMapCamera can take the selected marker by currentPosition.
     */
    var markerList: ArrayList<RoverMapMarkerItem>? = null

    /**
     * 是否是我的专辑
     */
    fun isMyChannel() = channel == "my"

    /**
     * Polylines drawn by initMarkers and updateMapMarkerAndPolylines. They are filled by
     * initPolylinesByDefault on load and replaced by the gallery's track selection.
     */
    var polylineOverlayList: ArrayList<PolylineOverlay> = ArrayList()
    /**
     * All track markers, accumulated across tracks by initTrackMarkers; trackMarkerOptionsList
     * holds their built MarkerOptions.
     */
    val trackMarkerList = ArrayList<RoverMapMarkerItem>()
    /**
     * Options of the point markers last drawn by initMarkers, kept so updateMapMarkerAndPolylines
     * can redraw them after clearing the map.
     */
    var markerOptionsList: ArrayList<MarkerOptions> = ArrayList()
    var trackMarkerOptionsList = ArrayList<MarkerOptions>()

    var galleryAdapter: RoverGalleryAdapter? = null
    /**
     * -1 means no tapped target. Only values above 0 make the scroll listener wait for that card,
     * so a target of 0 is handled like -1: every scroll selects the first fully visible card.
     */
    var triggerShowPositionByClick: Int = -1
    /**
     * While false, the next scroll selection does not recentre the camera and calls
     * click2ShowMapPoints instead. The flag is then set to true and stays true.
     */
    var autoScrollToFirstItem = true


    open fun initData() {
        // An empty mapID ends the load.
        if (!StringUtils.isNotEmpty(mapID)) {
            return
        }
        // Two queries run in a chain. The track list is requested only after a successful detail
        // query, and the merge, polylines and gallery are built only when the track query also
        // succeeds. A failed track query leaves the previous gallery in place.
        dataService.queryMapDetail(mapID, channel) { success, isMy, mapDetail ->
            if (success) {
                detail = mapDetail
                initLat = detail?.lat
                initLon = detail?.lon
                initScaleNum = detail?.scaleNum
                // A missing scale sets globalViewAtFirst. autoScrollToFirstItem was already
                // decided in onCreate and is not changed here.
                if (initScaleNum == null) {
                    globalViewAtFirst = true
                }
                // Reset so the first adjustMapCamera after this load applies the saved zoom.
                hasScaled = false
                Log.d("rover", "map center value = ${detail?.lat}, ${detail?.lon}, scale num = ${detail?.scaleNum}")
                dataService.queryMapTrackList(mapID) { trackSuccess, trackList ->
                    if (trackSuccess) {
                        currentTrackList = trackList
                        mergeMapTrackListData(trackList, detail?.pointList)
                        initPolylinesByDefault()
                        initGalleryView(channel)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Page-view events are tracked only for the topic and my channels, and onStop sends the
        // matching leave event for the same two.
        if (channel == "topic") {
            val event = PageViewEvent("popin", "popin_albumMapList")
            UbtTracker.getInstance().track(event)
        } else if (isMyChannel()) {
            val event = PageViewEvent("popin", "popin_myMap")
            UbtTracker.getInstance().track(event)
        }
    }

    override fun onStop() {
        super.onStop()
        if (channel == "topic") {
            val event = PageViewOutEvent("popin", "popin_albumMapList")
            UbtTracker.getInstance().track(event)
        } else if (isMyChannel()) {
            val event = PageViewOutEvent("popin", "popin_myMap")
            UbtTracker.getInstance().track(event)
        }
    }


    /**
     * Copies ding state and originGuid from points to tracks that share a relId. Null or empty
     * lists, and entries without a relId, are skipped. Points are indexed by relId first, so when
     * two points share one the later point wins. Example: with a point and a track both of relId
     * "a", the track's dingObjectInfo becomes that point's takeRealDingState() result and its
     * originGuid the point's. A track with relId "b" and no matching point stays unchanged.
     */
    fun mergeMapTrackListData(trackList: List<RoverTrackItem>?, pointItemList: ArrayList<PointItem>?) {
        trackList ?: return
        if (trackList.isEmpty()) {
            return
        }
        pointItemList ?: return
        if (pointItemList.isEmpty()) {
            return
        }
        var idMap = HashMap<String, PointItem>()
        pointItemList.forEach { point ->
            if (!StringUtils.isNotEmpty(point.relId)) {
                return@forEach
            }
            idMap[point.relId!!] = point
        }
        trackList.forEach { track ->
            if (!StringUtils.isNotEmpty(track.relId)) {
                return@forEach
            }
            if (!idMap.containsKey(track.relId!!)) {
                return@forEach
            }
            var point = idMap[track.relId!!]
            point?.let {
                track.dingObjectInfo = it.takeRealDingState()
                track.originGuid = it.originGuid
                Log.d("rover", "ding name = ${track.name}, ding state = ${track.dingObjectInfo?.dingFlag}")
            }
        }
    }

    /**
     * Refills pointItemList from mapPointList. The list is cleared only after both lists are known
     * to be non-empty, so a null or empty input leaves it as it was. Entries of contentType 7 are
     * dropped. originGuid falls back to operationPoint's value. guid falls back to
     * operationPoint's guid and then to contentId; for example, a point with no guid and no
     * operationPoint guid takes its contentId.
     */
    fun mergeMapPointListData(pointItemList: ArrayList<PointItem>?, mapPointList: ArrayList<PointItem>?) {
        pointItemList ?: return
        if (pointItemList.isEmpty()) {
            return
        }
        mapPointList ?: return
        if (mapPointList.isEmpty()) {
            return
        }
        // 我的专辑只保留已收藏的点位
        pointItemList.clear()
        mapPointList.forEach { mapPoint ->
            if (7 == mapPoint.contentType) {
                return@forEach
            }
            if (mapPoint.originGuid.isNullOrEmpty()) {
                mapPoint.originGuid = mapPoint.operationPoint?.originGuid
            }
            if (mapPoint.guid.isNullOrEmpty()) {
                mapPoint.guid = mapPoint.operationPoint?.guid
            }
            if (mapPoint.guid.isNullOrEmpty()) {
                mapPoint.guid = mapPoint.contentId
            }
            mapPoint.takeRealDingState()
            // On the my channel, only points whose dingState has dingFlag true after
            // takeRealDingState are kept; other channels keep every remaining point.
            if (isMyChannel()) {
                if (mapPoint.dingState != null && mapPoint.dingState!!.dingFlag) {
                    pointItemList.add(mapPoint)
                }
            } else {
                pointItemList.add(mapPoint)
            }
        }
    }

    /**
     * Returns when detached. A segment with an empty position list draws no line, and each track's
     * segments also go to initTrackMarkers.
     */
    fun initPolylinesByDefault() {
        if (context == null) {
            return
        }
        Log.d("rover1", "initPolylinesByDefault = $currentTrackList")
        // Rebuilt from the current tracks on every load, so a reload draws each line and marker
        // once; the markers of all tracks are kept together.
        polylineOverlayList.clear()
        trackMarkerList.clear()
        currentTrackList?.let { trackList ->
            trackList.forEach { track ->
                track.trackSegmentList?.apply {
                    forEach { segment ->
                        segment.roverPosList?.let { posList ->
                            if (posList.size > 0) {
                                polylineOverlayList.add(PolylineOverlay(posList, segment.polyLineIconRes))
                            }
                        }
                    }
                }
                track.trackSegmentList?.let { segmentList ->
                    initTrackMarkers(segmentList)
                }
            }
        }
    }

    /**
     * Builds numbered markers for each segment. i counts segments from 1 and is written as
     * trackDay on the first point of each segment only, and the marker colour comes from the
     * segment's polyLineColor. Relations without an operationPoint are skipped and not counted.
     * Example: segments with 3 and 2 points give day 1 #1, #2, #3, then day 2 #1, #2.
     */
    fun initTrackMarkers(segmentList: List<RoverTrackSegmentItem>) {
        if (context == null) {
            return
        }
        var i = 0
        segmentList.forEach { segmentItem ->
            ++i
            segmentItem.trackPointRelationList?.apply {
                // 每个分段内的点位序号从1开始
                var total = 0
                forEach { pointRelation ->
                    pointRelation.operationPoint?.apply {
                        ++total
                        val markerItem = RoverMapMarkerItem()
                        markerItem.title = title
                        markerItem.subTitle = subTitle
                        markerItem.iconUrl = iconPic
                        markerItem.uuid = guid
                        markerItem.lat = lat
                        markerItem.lon = lon
                        markerItem.updateMarkerStyleType(RoverMarkerFactory.TYPE_TRACK_POS_NUMBER, RoverMarkerFactory.TYPE_SELECT)
                        var json = StyleJson().apply {
                            if (total == 1) {
                                this.trackDay = i
                            }
                            this.trackIndex = total
                            this.trackColor = segmentItem.polyLineColor
                        }
                        markerItem.styleJson = json
                        markerItem.attach = this
                        trackMarkerList.add(markerItem)
                    }
                }
            }
        }
        // Cleared and rebuilt from the whole accumulated trackMarkerList on every call, so after
        // the last track it holds options for all tracks. zIndexBase rises by 1 per marker and is
        // not reset between calls. On the first call, with the base at 9999, the first three
        // markers get 9999, 10000 and 10001 unless they are in select mode.
        trackMarkerOptionsList.clear()
        Log.d("rover1", "track marker list size = ${trackMarkerList.size}")
        trackMarkerList.forEachIndexed { index, item ->
            var currentZIndex = zIndexBase
            zIndexBase += 1f
            if (item.isSelectMode()) {
                currentZIndex = SELECT_ZINDEX
            }
            item.zIndex = currentZIndex
            RoverMarkerFactory.createMarkerView(requireContext(), item) { bitmap, markerItem ->
                if (markerItem.currentStyleType != RoverMarkerFactory.TYPE_HIDDEN && markerItem.lat != null && markerItem.lon != null) {
                    val markerOption = MarkerOptions()
                            .position(LatLng(markerItem.lat ?: 0.0, markerItem.lon ?: 0.0))
                            .title(markerItem.uuid)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .zIndex(markerItem.zIndex)
                            .anchor(markerItem.anchorU, markerItem.anchorV)
                    trackMarkerOptionsList.add(markerOption)
                }
            }
        }
    }

    /**
     * Turns each track into a viewType 2 gallery item, with relId set to the track guid. dingState
     * and dingObjectInfo are given the same track.dingObjectInfo reference, so a flag change
     * through one is seen through the others.
     */
    fun appendPointItemByTrackList(appendList: ArrayList<PointItem>, list: List<RoverTrackItem>) {
        list.forEach { track ->
            val pointItem = PointItem()
            pointItem.viewType = 2
            pointItem.iconPic = track.mainPic
            pointItem.title = track.name
            pointItem.subTitle = track.recommendReason
            pointItem.guid = track.guid
            pointItem.overallLength = track.overallLength
            pointItem.tourTime = track.tourTime
            pointItem.totalTime = track.totalTime
            pointItem.trackItem = track
            pointItem.relId = pointItem.guid
            pointItem.dingState = track.dingObjectInfo
            pointItem.dingObjectInfo = track.dingObjectInfo
            appendList.add(pointItem)
        }
    }

    /**
     * Calls back only with a non-null location; a null result shows a short failure toast instead.
     * No permission check is made here.
     */
    fun showUserLocationMarker(callback: (LatLng) -> Unit) {
        MapLocationHelper.requestLocation(requireContext()) { location ->
            Log.d("rover1", "location = ${location?.adCode}")
            if (location != null) {
                callback(LatLng(location.latitude, location.longitude))
            }
            if (location == null) {
                Toast.makeText(requireContext(), "获取位置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Set from the last successful track query and read by initPolylinesByDefault.
     */
    var currentTrackList: List<RoverTrackItem>? = null

    /**
     * The item whose markers initMarkers drew last. onLocationPermissionSuccess redraws with it,
     * and track markers are shown only when its viewType is 2.
     */
    var currentMarkerPointItem: PointItem? = null

    /**
     * Draws in this order: optional map clear, polylines, city markers, track markers when the
     * current item is a track (viewType 2), then the point markers. Each point marker is added at
     * once and brought to the top. An item keeps an existing non-zero zIndex; otherwise it takes
     * SELECT_ZINDEX in select mode, or indexBase. markerOptionsList is refilled for later redraws.
     * Returns when detached.
     */
    fun initMarkers(
        currentMarkerPointItem: PointItem?,
        indexBase: Float,
        markerList: List<RoverMapMarkerItem>?,
        clearMap: Boolean = true
    ) {
        if (context == null) {
            return
        }
        if (clearMap) {
            aMap?.clear()
        }
        this.currentMarkerPointItem = currentMarkerPointItem
        polylineOverlayList.forEach {
            it.addToMap(aMap)
        }
        cityLocationMarkerOptionsList?.forEach { markerOptions ->
            aMap?.addMarker(markerOptions)
        }
        Log.d("rover2", "cityLocationMarkerOptionsList = ${cityLocationMarkerOptionsList?.size}")

        if (currentMarkerPointItem?.viewType == 2) {
            trackMarkerOptionsList.forEach { markerOptions ->
                aMap?.addMarker(markerOptions)
            }
        }
        this.zIndexBase = indexBase
        markerOptionsList.clear()
        markerList?.let {
            it.forEach { item ->
                var currentZIndex = zIndexBase
                if (item.isSelectMode()) {
                    currentZIndex = SELECT_ZINDEX
                }
                if (item.zIndex == 0f) {
                    item.zIndex = currentZIndex
                }
                RoverMarkerFactory.createMarkerView(requireContext(), item) { bitmap, markerItem ->
                    if (markerItem.currentStyleType != RoverMarkerFactory.TYPE_HIDDEN && markerItem.lat != null && markerItem.lon != null) {
                        val markerOption = MarkerOptions()
                                .position(LatLng(markerItem.lat ?: 0.0, markerItem.lon ?: 0.0))
                                .title(markerItem.uuid)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .zIndex(markerItem.zIndex)
                                .anchor(markerItem.anchorU, markerItem.anchorV)
                        markerOptionsList.add(markerOption)
                        val marker = aMap?.addMarker(markerOption)
                        marker?.setToTop()
                    }
                }
            }
        }

    }

    /**
     * 设置zIndex的基数
     */
    var zIndexBase = NORMAL_ZINDEX

    /**
     * Stays -1 until the first selection. moveCameraByIndex ignores a call for the index that is
     * already selected.
     */
    var currentPosition = -1

    val handler = Handler()

    /**
     * Redraws after a track selection: clears the map, re-adds the saved point and track marker
     * options, then the polylines, and fits the camera to all polyline points. With no polylines
     * the camera stays put. City markers and the user-position marker are not redrawn.
     */
    fun updateMapMarkerAndPolylines() {
        aMap?.clear()
        markerOptionsList.forEach { marker ->
            aMap?.addMarker(marker)
        }
        trackMarkerOptionsList.forEach { marker ->
            aMap?.addMarker(marker)
        }
        var points = ArrayList<LatLng>()
        polylineOverlayList.forEach { polyline ->
            polyline.addToMap(aMap)
            points.addAll(polyline.allPoints())
        }
        if (!points.isEmpty()) {
            moveCamera(points)
        }
    }

    /**
     * Selects gallery index index. It marks only that point as selected, rebuilds markerList from
     * every point, redraws through initMarkers and, when adjustCamera is true, recentres through
     * adjustMapCamera. A call with the current index, or with an index at or past the list size,
     * returns at once; the size counts as 0 while detail is null.
     */
    fun moveCameraByIndex(index: Int, adjustCamera: Boolean = true) {
        Log.d("rover1", "00current position = $currentPosition, index = $index")
        if (currentPosition == index) {
            return
        }
        val size = detail?.pointList?.size ?: 0
        if (index >= size) {
            return
        }
        Log.d("rover1", "current position = $currentPosition, index = $index")
        var selectItem: PointItem? = detail?.pointList?.get(index)
        try {
            detail?.let { detail ->
                detail.pointList?.apply {
                    forEach { it.isSelected = false }
                    if (index < 0 || index >= size) {//子item类型判断
                        return
                    }
                    var current = get(index)
                    current.isSelected = true
                    current.let {
                        if (it.isSelected) {
                            Log.d("rover1", "index = $index, select name = ${it.title}")
                        }
                    }
                    // Each point gets one marker item, in list order. On topic and my the style
                    // starts as TYPE_3, and updateMarkerStyleType is then called again with the
                    // style item's type.
                    markerList = ArrayList()
                    detail.pointList?.forEach { point ->
                        val markerItem = RoverMapMarkerItem().apply {
                            val pageChannel = this@RoverMapDetailFragment.channel
                            if (pageChannel == "topic" || pageChannel == "my") {
                                this.updateMarkerStyleType(RoverMarkerFactory.TYPE_3)
                            }
                        }
                        // Title, subtitle and icon come from operationPoint when present,
                        // otherwise from the point. mainPic is preferred, and iconPic is used when
                        // mainPic is null or empty.
                        point.operationPoint?.apply {
                            markerItem.title = title
                            markerItem.subTitle = subTitle
                            markerItem.iconUrl = mainPic
                            if (markerItem.iconUrl.isNullOrEmpty()) {
                                markerItem.iconUrl = iconPic
                            }
                        } ?: run {
                            markerItem.title = point.title
                            markerItem.subTitle = point.subTitle
                            markerItem.iconUrl = point.mainPic
                            if (markerItem.iconUrl.isNullOrEmpty()) {
                                markerItem.iconUrl = point.iconPic
                            }
                        }
                        markerItem.uuid = point.roverUUID()
                        markerItem.lat = point.lat
                        markerItem.lon = point.lon
                        // Style items are looked up by uuid and created with TYPE_0 when missing.
                        // While markerStyleMap is null, every marker gets a fresh TYPE_0 item and
                        // nothing is stored.
                        var styleItem = markerStyleMap?.get(markerItem.uuid)
                        if (styleItem == null) {
                            styleItem = MapStyleItem().apply {
                                styleJson = StyleJson()
                                styleType = RoverMarkerFactory.TYPE_0
                            }
                            markerStyleMap?.put(markerItem.uuid ?: "", styleItem)
                        }
                        styleItem.styleType?.let {
                            if (it == RoverMarkerFactory.TYPE_0) {
                                // Style type 0 is the only one passed a second argument, TYPE_SELECT_0.
                                markerItem.updateMarkerStyleType(it, RoverMarkerFactory.TYPE_SELECT_0)
                            } else {
                                markerItem.updateMarkerStyleType(it)
                            }
                        }
                        markerItem.styleJson = styleItem.styleJson
                        markerItem.styleJson?.title = markerItem.title
                        markerItem.styleJson?.cornerPic = point.operationPoint?.cornerPic
                        markerItem.styleJson?.objectExtList = point.operationPoint?.objectExtList
                        markerItem.attach = point
                        markerItem.channel = channel
                        if (point.isSelected) {
                            initSelectMarkerType(markerItem)
                        }
                        // Items of viewType 1 and 2 get hidden markers, which initMarkers skips,
                        // so only the other points appear on the map.
                        if (point.viewType == 1 || point.viewType == 2) {
                            markerItem.updateMarkerStyleType(RoverMarkerFactory.TYPE_HIDDEN)
                        }
                        markerList?.add(markerItem)
                    }
                    initMarkers(current, NORMAL_ZINDEX, markerList)
                }
            }
            // Set only after the redraw. An exception inside the block is caught and dropped; if
            // it is thrown before this assignment, currentPosition keeps its old value and the
            // same index can be selected again.
            currentPosition = index
            if (adjustCamera) {
                adjustMapCamera(selectItem)
            }
        } catch (e: Exception) {

        }
        // For items of viewType 1 and 2, the adapter is told the current index.
        if (selectItem?.viewType == 2 || selectItem?.viewType == 1) {
            currentPosition = index
            galleryAdapter?.updateBottomBounceCurrentIndex(currentPosition)
        }
    }

    /**
     * The first call after a load with a saved centre moves to initLat and initLon, zoomed to
     * initScaleNum unless hasScaled is already true. It then drops the saved values and sets
     * hasScaled. Example: lat 30, lon 120 and scale 10 move the camera once to (30, 120) at zoom
     * 10. Later calls centre on markerList[currentPosition] at the current zoom, and a null point
     * argument also takes that path.
     */
    open fun adjustMapCamera(point: PointItem? = null) {
        if (point != null && initLat != null && initLon != null && initScaleNum != null) {
            if (hasScaled) {
                moveMapCenterPoint(LatLng(initLat!!, initLon!!))
            } else {
                moveMapCenterPoint(LatLng(initLat!!, initLon!!), initScaleNum!!)
            }
            initLat = null
            initLon = null
            initScaleNum = null
            hasScaled = true
        } else {
            // Both hasScaled branches below make the same move; the second one only records that
            // hasScaled is now true.
            var point = markerList?.get(currentPosition) ?: return
            if (point.lat == null && point.lon == null) {
                return
            }
            if (hasScaled) {
                moveMapCenterPoint(LatLng(point.lat!!, point.lon!!))
            } else {
                hasScaled = true
                moveMapCenterPoint(LatLng(point.lat!!, point.lon!!))
            }
        }
    }

    /**
     * 是否已放大缩小
     */
    var hasScaled = false

    /**
     * Queue of ding results keyed by map id, with true for ding and false for undo.
     * dealPendingDingActions replays and empties it on resume.
     */
    var pendingDingMap = hashMapOf<String, Boolean>()

    fun collectClick(item: PointItem?, resultCall: DataResult) {
        // Taken while the page is open: an answer may come after it has closed, and the other
        // screens still need its broadcast. The prompt shows only while the page is open.
        val pageContext = requireContext()
        // The channels are distinct strings, so at most one of the my, collect and topic blocks
        // runs. On my, confirming the dialog undoes the ding and reloads the whole map on success.
        if (isMyChannel()) {
            EasyBikeDialog.Builder(requireContext())
                .setMessage("确认要移出地图吗?")
                    .setPositiveButton("确认") { dialog, i ->
                        item?.also {
                            dataService.unDing(it) { success, _ ->
                                if (success) {
                                    initData()
                                }
                            }
                        }
                    }
                    .setNegativeButton("再想想") { dialog, i ->
                        dialog.dismiss()
                    }
                    .create().show()
        }
        // On collect, an item of mapType 1 gets the same confirm, undo and reload flow. Any other
        // item toggles by its dingFlag, hides the loading indicator when the answer comes, and
        // reports through resultCall only on success. The prompt after a ding shows only if data
        // is non-null and the fragment is still added.
        if (channel == "collect") {
            if (item != null && item.mapType == 1) {
                EasyBikeDialog.Builder(requireContext())
                    .setMessage("确认要移出收藏吗?")
                        .setPositiveButton("确认") { dialog, i ->
                            showLoading()
                            dataService.unDing(item) { success, _ ->
                                hideLoading()
                                if (success) {
                                    initData()
                                }
                            }
                        }
                        .setNegativeButton("再想想") { dialog, i ->
                            dialog.dismiss()
                        }
                        .create().show()
            } else if (item != null) {
                showLoading()
                if (item.dingState?.dingFlag == true) {
                    dataService.unDing(item) { success, msg ->
                        hideLoading()
                        if (success) {
                            item.dingState?.dingFlag = false
                            resultCall.onResult(true, item)
                        }
                    }
                } else {
                    dataService.ding(item) { success, data ->
                        hideLoading()
                        if (success) {
                            item.dingState?.dingFlag = true
                            resultCall.onResult(true, item)
                            data?.apply {
                                if (isAdded) RoverCollectPromptDialog(requireContext()).apply {
                                    setupContent(R.layout.rover_collect_success_layout, data.mapId, onConfirm = {})
                                }.showPrompt()
                            }
                        }
                    }
                }
            }
        }
        // On topic, a logged-out user is sent to login and ignoreUpdate is set, so the next resume
        // reloads only if the login state changed.
        if (channel == "topic") {
            if (accountService != null && !accountService.isLogin()) {
                ignoreUpdate = true
                accountService.startLogin(requireContext())
                return
            } else {
                // Items of viewType 1 toggle only when dingState is present, and initGalleryView
                // gives every gallery point one. Before a ding, detail's mapType is copied onto
                // the item. Both directions broadcast the item guid as mapId, which this
                // fragment's own receiver also handles. No loading indicator is shown on this
                // path.
                if (item != null && item.viewType == 1) {
                    if (item.dingState != null) {
                        if (!item.dingState!!.dingFlag) {
                            item.mapType = detail?.mapType
                            dataService.ding(item) { success, data ->
                                if (success) {
                                    if (isAdded) RoverCollectPromptDialog(requireContext()).apply {
                                        setupContent(R.layout.rover_collect_success_layout, "", "旅图已收藏", null)
                                    }.showPrompt()
                                    item.dingState?.dingFlag = true
                                    resultCall.onResult(success, item)
                                    val intent = Intent("com.eltatra.action.ping")
                                    intent.putExtra("mapId", item.guid)
                                    LocalBroadcastManager.getInstance(pageContext).sendBroadcast(intent)
                                }
                            }
                        } else {
                            Log.d("rover", "cancel ding = ${item.originGuid}")
                            dataService.unDing(item) { success, _ ->
                                if (success) {
                                    item.dingState?.dingFlag = false
                                    resultCall.onResult(success, item)
                                    val intent = Intent("com.eltatra.action.unping")
                                    intent.putExtra("mapId", item.guid)
                                    LocalBroadcastManager.getInstance(pageContext).sendBroadcast(intent)
                                }
                            }
                        }
                    }
                } else if (item != null && item.viewType == 2) {
                    // Items of viewType 2 read the flag from trackItem.dingObjectInfo and do
                    // nothing when it is null. A ding sets that object's flag, while an undo sets
                    // the flag on item.dingState; these are the same object when the item came
                    // from appendPointItemByTrackList.
                    item.trackItem?.dingObjectInfo?.let { state ->
                        showLoading()
                        if (!state.dingFlag) {
                            dataService.ding(item) { success, data ->
                                hideLoading()
                                if (success) {
                                    // The prompt's id comes from dataService.queryUserInfo(), not
                                    // from the ding result.
                                    val userInfo = dataService.queryUserInfo()
                                    if (isAdded) RoverCollectPromptDialog(requireContext()).apply {
                                        setupContent(R.layout.rover_collect_success_layout, userInfo?.xinYuanData?.guid
                                            ?: "", null, {})
                                    }.showPrompt()
                                    state.dingFlag = true
                                    resultCall.onResult(success, item)
                                }
                            }
                        } else {
                            dataService.unDing(item) { success, msg ->
                                hideLoading()
                                if (success) {
                                    item.dingState?.dingFlag = false
                                    resultCall.onResult(true, item)
                                }
                            }
                        }
                    }
                } else if (item != null) {
                    // Any other item toggles like the collect channel's path for items not of
                    // mapType 1: unDing when dingFlag is true, ding otherwise, with loading shown
                    // until the answer arrives.
                    showLoading()
                    if (item.dingState?.dingFlag == true) {
                        Log.d("rover", "cancel ding = ${item.originGuid}")
                        dataService.unDing(item) { success, msg ->
                            hideLoading()
                            if (success) {
                                item.dingState?.dingFlag = false
                                resultCall.onResult(true, item)
                            }
                        }
                    } else {
                        dataService.ding(item) { success, data ->
                            hideLoading()
                            if (success) {
                                item.dingState?.dingFlag = true
                                resultCall.onResult(true, item)
                                data?.apply {
                                    if (isAdded) RoverCollectPromptDialog(requireContext()).apply {
                                        setupContent(R.layout.rover_collect_success_layout, data.mapId, onConfirm = {})
                                    }.showPrompt()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gallery height last applied to the right bar; an unchanged height skips the update.
     */
    var lastAdjustHeight = -1

    /**
     * The call ends early when the height is unchanged, the gallery is missing or hidden, or its
     * height is zero. The update is posted to the gallery, and lastAdjustHeight is written only
     * when that post runs, so several calls before then can each post an update.
     */
    fun adjustRightBarBottomMargin() {
        if (lastAdjustHeight == view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.height) {
            return
        }
        if (view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler) == null) {
            return
        }
        if (view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.isShown != true) {
            return
        }
        if (view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.height == 0) {
            return
        }
        view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.post {
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.apply {
                updateRightBarBottomMargin(this.height)
                lastAdjustHeight = this.height
            }
        }
    }

    /**
     * Last margin passed with shouldCache true; updates with shouldCache false leave it unchanged.
     */
    var lastRightBarMarginValue = 0

    /**
     * Only the self-location icon is moved: its bottom margin becomes marginBottom plus
     * SizeUtils.dp2px(2). For example, a 600 px gallery gives 600 plus that value. The cast
     * assumes a ConstraintLayout parent.
     */
    fun updateRightBarBottomMargin(marginBottom: Int, shouldCache: Boolean = true) {
        view?.findViewById<ImageView>(R.id.rover_map_self_icon)?.apply {
            if (shouldCache) {
                lastRightBarMarginValue = marginBottom
            }
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.bottomMargin = marginBottom + SizeUtils.dp2px(2)
            this.requestLayout()
        }
    }

    /**
     * Returns when detached. Any point whose dingState is still null after takeRealDingState first
     * gets a new DingObjectInfo, so collectClick finds one on gallery items. Each card's layout is
     * then precomputed. The adapter is built from the same pointList, so it sees the selection
     * flags that moveCameraByIndex sets.
     */
    fun initGalleryView(channel: String) {
        if (context == null) {
            return
        }
        detail?.pointList?.let { pointList ->
            pointList.forEach { mapPoint ->
                mapPoint.takeRealDingState()
                if (mapPoint.dingState == null) {
                    mapPoint.dingState = DingObjectInfo()
                }
                isMyChannel()
            }
            //先预设布局
            val gap = SizeUtils.dp2px(4)
            val screenWidth = this.resources.displayMetrics.widthPixels
            var preItem: ItemLayoutInfo? = null
            var scrollX = 0
            pointList.forEachIndexed { index, item ->
                val layoutInfo = ItemLayoutInfo()
                // Each card is the screen width minus SizeUtils.dp2px(16) twice. The first card
                // has that 16 value on its left and the last card on its right, and inner sides
                // use gap. A single card counts as the first, so its right margin is gap.
                layoutInfo.width = screenWidth - SizeUtils.dp2px(16) * 2
                if (index == 0) {
                    layoutInfo.marginLeft = SizeUtils.dp2px(16)
                    layoutInfo.marginRight = gap
                } else if (index == pointList.size - 1) {
                    layoutInfo.marginLeft = gap
                    layoutInfo.marginRight = SizeUtils.dp2px(16)
                } else {
                    layoutInfo.marginLeft = gap
                    layoutInfo.marginRight = gap
                }
                // scrollX is where each card starts, with W the card width and g the gap. Card 0
                // starts at 0, card 1 at dp2px(16) + W - dp2px(8), and each later card W + 2g
                // further on. Example: with W 1000 px and g 12 px, card 2 starts 1024 px past card
                // 1.
                if (index == 0) {
                    scrollX = 0
                } else if (preItem != null) {
                    scrollX += if (index == 1) {
                        preItem!!.marginLeft + preItem!!.width - SizeUtils.dp2px(8)
                    } else {
                        preItem!!.width + gap * 2
                    }
                }
                layoutInfo.scrollX = scrollX
                item.layoutInfo = layoutInfo
                preItem = layoutInfo
            }
            galleryAdapter = RoverGalleryAdapter(pointList)
            galleryAdapter?.let {
                //配置recyclerview
                it.attachRecyclerView(view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler))
                //点击打开导航
                it.setOnNavigationClick { item ->
                    val activity = requireActivity()
                    val latLng = LatLng(item?.lat!!, item.lon!!)
                    // Navigation passes the item's coordinates and name to MapNavigator.
                    MapNavigator.navigate(activity, latLng, item.name)
                }
                //点击header，滚动到索引1
                it.setOnHeaderClick {
                    try {
                        // A header tap scrolls to card 1; any exception is dropped.
                        view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.scrollToIndex(1)
                    } catch (e: Exception) {

                    }
                }
                it.setOnCollectClick { item, resultCall ->
                    collectClick(item, resultCall)
                }
                // A track selection always empties the polyline list. Only with selectAll is the
                // list rebuilt from the selected segments and the map redrawn, so without it the
                // old lines stay drawn until the next clear.
                it.setOnTrackSelect { data, selectAll ->
                    polylineOverlayList.clear()
                    if (selectAll) {
                        data.forEach { child ->
                            child.roverPosList?.let { points ->
                                if (points.size > 0) {
                                    polylineOverlayList.add(PolylineOverlay(points, child.polyLineIconRes))
                                }
                            }
                        }
                        Log.d("rover", "poly size = ${polylineOverlayList.size}")
                        updateMapMarkerAndPolylines()
                    }
                }
            }
            val layoutManager = RoverMapLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.setLayoutManager(layoutManager)
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.setItems(pointList)
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.setAdapter(galleryAdapter)
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.setItemAnimator(null)
            // A new gallery starts with no tapped target.
            triggerShowPositionByClick = -1
            galleryAdapter?.setOnItemClickListener(object : RoverGalleryAdapter.GalleryItemClickListener {
                override fun onClick(view: View, item: PointItem, position: Int) {
                    // The position comes from pointList.indexOf, so an item not in the list is
                    // ignored. The first tap on card 0 before any zoom moves to it at zoom 14 and
                    // sets hasScaled. Every other tap selects the card without moving the camera.
                    val index = pointList.indexOf(item)
                    Log.d("rover1", "onClick ${item.title}, click index = $index")
                    if (index < 0) {
                        return
                    }
                    if (index == 0 && !hasScaled) {
                        hasScaled = true
                        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.lat ?: 0.0, item.lon ?: 0.0), 14f))
                    } else {
                        moveCameraByIndex(index, false)
                    }
                }
            })

            // Each load builds the gallery again, so the previous load's listener goes first.
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.clearOnScrollListeners()
            view?.findViewById<RoverLinearRecyclerView>(R.id.rover_map_gallery_recycler)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The cast relies on the RoverMapLinearLayoutManager set above.
                    val layoutManager = recyclerView.layoutManager as RoverMapLinearLayoutManager
                    val completelyVisiblePosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    Log.d("rover1", "onscrolled " + completelyVisiblePosition + ", show = " + triggerShowPositionByClick)

                    // While a marker tap is pending, scrolling selects only once that card is the
                    // first fully visible one, and then clears the target. Otherwise each scroll
                    // selects the first fully visible card, and moveCameraByIndex ignores repeats
                    // of the current index.
                    if (triggerShowPositionByClick > 0) { //点击触发的 position 要切换
                        if (completelyVisiblePosition >= 0) {
                            if (triggerShowPositionByClick == completelyVisiblePosition) {
                                //触发的option 条目已经滑动到完全可见，重置triggerShowPositionByClick
                                moveCameraByIndex(completelyVisiblePosition)
                                triggerShowPositionByClick = -1
                            }
                        }
                    } else {     //未点击item类型
                        if (completelyVisiblePosition >= 0) {
                            moveCameraByIndex(completelyVisiblePosition, autoScrollToFirstItem)
                            if (!autoScrollToFirstItem) {
                                click2ShowMapPoints()
                                autoScrollToFirstItem = true
                            }
                        }
                    }
                    // Runs on every scroll; its height check ends repeated calls early.
                    adjustRightBarBottomMargin()
                }
            })
        }
    }

    /**
     * Style items keyed by marker uuid. This class only reads and fills the map and never creates
     * it.
     */
    var markerStyleMap: HashMap<String, MapStyleItem>? = null
    /**
     * Set by onMapLoaded. Before that, onResume reloads only on a login change.
     */
    var isMapLoaded = false

    /**
     * Registered in initMap and removed in onDestroy, but these callbacks do nothing here;
     * subclasses can override them.
     */
    override fun onCameraChange(position: CameraPosition?) {}

    override fun onCameraChangeFinish(position: CameraPosition?) {}

}
