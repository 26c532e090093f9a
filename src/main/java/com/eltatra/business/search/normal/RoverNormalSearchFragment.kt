/*
 * Runs a map-backed search page for one city: typing asks for keyword hints, submitting runs a
 * full search, and recent queries are kept as one ';'-joined string in KeyValueCache. A full
 * search stores its items in searchResultItems and draws them through showSearchResultMarkers,
 * showOperationPoints and initMarkers. Any selection, whether from a list row, a marker or a hint,
 * goes through showBottomDetailView, then highlightMarker, then showBottomDetailByPointItem, which
 * fills the bottom card with navigation and ding actions. Closing the card calls
 * showSearchResults, which brings back the result list and markers only while searchResultItems is
 * still set.
 */
package com.eltatra.business.search.normal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.foundation.view.ext.appearHideAnimView
import com.cytavel.foundation.view.ext.appearHideView
import com.cytavel.foundation.view.ext.appearShowView
import com.cytavel.magiccube.utils.isNotNullOrBlank
import com.hello.rover.R
import com.eltatra.business.map.RoverGalleryViewHolder
import com.eltatra.business.map.RoverPointDetailActivity
import com.eltatra.business.map.fragment.RoverMapDetailFragment
import com.eltatra.business.map.marker.model.RoverMapMarkerItem
import com.eltatra.business.map.model.MediaInfoItem
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.search.PoiDataAdapter
import com.eltatra.business.search.model.HomePointSearchResultItem
import com.eltatra.business.widget.RoverStepAnimViewGroup
import com.eltatra.support.scope.cache.KeyValueCache
import com.eltatra.support.scope.map.MapNavigator
import com.eltatra.support.scope.model.ProvinceItem
import kotlinx.android.synthetic.main.fragment_normal_search_main_layout.*

class RoverNormalSearchFragment() : RoverMapDetailFragment() {

    // The city travels in the arguments, so a fragment the system re-creates keeps it.
    constructor(province: ProvinceItem?) : this() {
        arguments = Bundle().apply { putSerializable("province", province) }
    }

    // Read from the arguments once, on first use; it is null when the fragment was built without a
    // province.
    val province: ProvinceItem? by lazy { arguments?.getSerializable("province") as ProvinceItem? }

    // Filled from the province in onViewCreated and left empty when there is none;
    // fetchKeywordsResults sends it as the city scope, so lookups made before onViewCreated get an
    // empty string.
    var provinceGuid = ""

    var pendingCallback: (() -> Unit)? = null

    fun bindCallback(callback: () -> Unit) {
        pendingCallback = callback
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_normal_search_main_layout
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    // Returns the stored queries, newest first, or null when nothing is stored or reading fails.
    // For example, "tower;park" gives ["tower", "park"].
    fun loadRecentSearches(): List<String>? {
        try {
            val recentSearch = KeyValueCache.getString("rover_recent_search", "")
            if (recentSearch.isNotNullOrBlank()) {
                val recentSearchList = recentSearch.split(";") // 按 ; 分隔字符串
                val recentSearchListResult = arrayListOf<String>()
                for (item in recentSearchList) {
                    recentSearchListResult.add(item)
                }
                return recentSearchListResult
            }
        } catch (e: Exception) {
        }
        return null
    }

    override fun getMapViewId(): Int {
        return R.id.rover_noral_search_root_map
    }

    // Rebuilds markerList from scratch, draws it with a z-index of 10 and fits the camera to every
    // point. A null or empty list returns at once and leaves the current markers as they are.
    fun showOperationPoints(operationPoints: List<OperationPoint>?, dynamicDraw: Boolean = false) {
        if (operationPoints == null || operationPoints.isEmpty()) return
        markerList = arrayListOf()
        val latLngs = arrayListOf<LatLng>()
        for (operationPoint in operationPoints) {
            val marker = RoverMapMarkerItem()
            marker.title = operationPoint.title
            marker.subTitle = operationPoint.recommendReason
            // The icon prefers iconPic, falls back to mainPic, and stays unset when both are
            // blank.
            if (operationPoint.iconPic.isNotNullOrBlank()) {
                marker.iconUrl = operationPoint.iconPic
            } else {
                if (operationPoint.mainPic.isNotNullOrBlank()) {
                    marker.iconUrl = operationPoint.mainPic
                }
            }
            marker.uuid = operationPoint.guid
            marker.lat = operationPoint.lat
            marker.lon = operationPoint.lon
            // The point itself rides on the marker as attach, so marker-based lookups can get the
            // full point back.
            marker.attach = operationPoint
            markerList?.add(marker)
            // Each point must carry lat and lon; a null value throws here.
            latLngs.add(LatLng(operationPoint.lat!!, operationPoint.lon!!))
        }
        initMarkers(null, 10f, markerList)
        moveCamera(latLngs)
    }

    var searchResultItems: List<HomePointSearchResultItem>? = null

    // Turns every result into an OperationPoint: it reuses the attached one when present and
    // otherwise builds one from the item's own fields. Does nothing while searchResultItems is
    // null.
    fun showSearchResultMarkers() {
        searchResultItems?.apply {
            val operationPoints: MutableList<OperationPoint> = arrayListOf()
            for (item in this) {
                if (item.operationPoint != null) {
                    // dataType is copied from the result type so showBottomDetailView can later
                    // tell TYPE_MY points apart.
                    item.operationPoint!!.dataType = item.type
                    operationPoints.add(item.operationPoint!!)
                } else {
                    val operationPoint = OperationPoint()
                    operationPoint.title = item.name
                    operationPoint.name = item.name
                    operationPoint.address = item.address
                    // A built point has no recommendation text, so the address becomes the marker
                    // subtitle.
                    operationPoint.recommendReason = item.address
                    operationPoint.guid = item.guid
                    operationPoint.lat = item.lat
                    operationPoint.lon = item.lon
                    operationPoint.dingObjectInfo = item.dingObjectInfo
                    operationPoint.dataType = item.type
                    operationPoints.add(operationPoint)
                    // The built point is stored back on the item, so later row clicks and
                    // onMarkerClick find a point without building it again.
                    item.operationPoint = operationPoint
                }
            }
            showOperationPoints(operationPoints, dynamicDraw = true)
        }
    }

    // Blank input does nothing. Otherwise the method hides every panel, saves the query to the
    // recent list before the request starts, and searches within the province's city code; a
    // failed search only removes the loading state.
    fun gotoSearch(words: String?) {
        if (words.isNotNullOrBlank()) {
            hideResultViews()
            saveRecentSearch(words!!)
            showLoading()
            dataService.searchPoints(words, province?.cityCode()) { success, result ->
                hideLoading()
                // An answer that arrives after the page has closed has nothing left to show.
                if (context == null) return@searchPoints
                if (success) {
                    search_result_poi_group?.appearShowView()
                    result?.homePointSearchItemList?.apply {
                        // The list is kept so that showSearchResults and onMarkerClick can use it
                        // after the detail card is closed.
                        searchResultItems = this
                        showSearchResultMarkers()
                        val adapter = NormalSearchResultPoiDataAdapter(this)
                        // A tap on a row opens the detail card, but only for rows that have an
                        // operationPoint; showSearchResultMarkers has just given one to every row.
                        adapter.setOnItemClick {
                            it?.operationPoint?.let { point ->
                                showBottomDetailView(point)
                            }
                        }
                        resultAdapter = adapter
                        val linear = LinearLayoutManager(requireContext())
                        search_result_poi_recycler?.adapter = adapter
                        search_result_poi_recycler?.layoutManager = linear
                        // Selecting a row only highlights and centres its marker, while a tap also
                        // opens the card.
                        adapter.setOnItemSelected { item, _ ->
                            item?.guid?.let { guid ->
                                highlightMarker(guid)
                            }
                        }
                    }
                }
            }
        }
    }

    // Finds each result whose guid equals the marker's title and opens its card. It always returns
    // true, so the map's own click handling never runs; when nothing matches, the click does
    // nothing.
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (searchResultItems != null) {
            val searchResultItemList = searchResultItems
            for (index in 0..searchResultItemList!!.size - 1) {
                val item = searchResultItemList.get(index)
                if (item.guid == marker?.title) {
                    val operationPoint = item.operationPoint
                    if (operationPoint != null) {
                        showBottomDetailView(operationPoint)
                    }
                }
            }
        }
        return true
    }

    var resultAdapter: NormalSearchResultPoiDataAdapter? = null

    // Moves the query to the front and removes any earlier copy of it. For example, stored "b;a;c"
    // plus a search for "a" becomes "a;b;c", which is written back and shown at once. Failures are
    // swallowed, so a search still runs when saving fails.
    fun saveRecentSearch(words: String) {
        try {
            val recentSearchList = arrayListOf<String>()
            val recentSearch = KeyValueCache.getString("rover_recent_search", "")
            if (recentSearch.isNotNullOrBlank()) {
                val recentSearchItems = recentSearch.split(";") // 按 ; 分隔字符串
                for (item in recentSearchItems) {
                    if (item != words) {
                        recentSearchList.add(item)
                    }
                }
            }
            recentSearchList.add(0, words) // 添加最开始位置
            val joinedRecentSearch = recentSearchList.joinToString(";") // 按 ; 拼接字符串
            KeyValueCache.putString("rover_recent_search", joinedRecentSearch)
            initRecentSearchView(recentSearchList)
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map_search_city_hint?.apply {
            text = province?.name
        }
        // Posted so that view.height holds the laid-out height before the result panel is sized
        // against it and the status bar, then set to its middle state without animation.
        view.post {
            search_result_poi_group?.updateViewInfo(view.height, ImmersionBar.getStatusBarHeight(requireActivity()))
            search_result_poi_group?.switchShowState(RoverStepAnimViewGroup.SHOW_MEDIAN, false)
        }

        search_clear_do?.apply {
            setOnClickListener {
                // Clears the stored history and hides the recent panel; the call with null returns
                // early, so the old list stays in the hidden panel until the next onResume.
                KeyValueCache.putString("rover_recent_search", "")
                search_recent_group?.appearHideView()
                initRecentSearchView(null)
            }
        }
        search_back_group?.apply {
            setOnClickListener {
                requireActivity().finish()
            }
        }
        search_right_do?.apply {
            setOnClickListener {
                if (map_search_edittext?.text.isNullOrBlank()) {
                    return@setOnClickListener
                }
                gotoSearch(map_search_edittext?.text.toString())
            }
        }

        map_search_edittext?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // An empty box shows the idle hint panel. Any other text shows the hint list and
                // asks for keywords again on every edit.
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrBlank()) {
                        rover_normal_edit_hint_group?.apply {
                            this.appearShowView()
                        }
                        search_hint_poi_group?.apply {
                            this.appearHideView()
                        }
                    } else {
                        rover_normal_edit_hint_group?.apply {
                            this.appearHideView()
                        }
                        search_hint_poi_group?.apply {
                            this.appearShowView()
                        }
                        fetchKeywordsResults(s.toString())
                    }
                }

            })
        }

        val provinceCode = province?.cityCode()
        provinceGuid = province?.guid ?: ""
        // Without a province, both requests are sent with an empty city code.
        dataService.fetchNavItems(9, provinceCode ?: "") { _, _ ->
        }
        dataService.fetchOperationPoints(provinceCode ?: "") { _, _ ->
        }

    }

    // Fetches hints scoped by provinceGuid. Results without an operationPoint are dropped, and a
    // reply that arrives after the fragment has detached from its context is ignored.
    fun fetchKeywordsResults(keyWords: String) {
        dataService.fetchKeywords(keyWords, provinceGuid) { result, resultList ->
            if (context == null) return@fetchKeywords
            resultList?.apply {
                val operationPoints: MutableList<OperationPoint> = arrayListOf()
                for (item in this) {
                    if (item.operationPoint == null) {
                        continue
                    } else {
                        operationPoints.add(item.operationPoint!!)
                    }
                }
                val adapter = NormalSearchHintDataAdapter(operationPoints)
                adapter.setOnItemClick { point ->
                    if (point != null) {
                        // Choosing a hint leaves search-result mode: with these cleared,
                        // showSearchResults and onMarkerClick do nothing until the next full
                        // search.
                        searchResultItems = null
                        resultAdapter = null
                        // markerList now holds only this point, and it is not drawn here;
                        // showBottomDetailView draws it through highlightMarker's call to
                        // initMarkers.
                        markerList = arrayListOf()
                        val latLngs = arrayListOf<LatLng>()
                        val marker = RoverMapMarkerItem()
                        marker.title = point.title
                        marker.subTitle = point.recommendReason
                        if (point.iconPic.isNotNullOrBlank()) {
                            marker.iconUrl = point.iconPic
                        } else if (point.mainPic.isNotNullOrBlank()) {
                            marker.iconUrl = point.mainPic
                        }
                        marker.uuid = point.guid
                        marker.lat = point.lat
                        marker.lon = point.lon
                        marker.updateMarkerMode(1)
                        // Marked TYPE_MY, so showBottomDetailView loads the full detail from the
                        // server instead of using this partial copy.
                        point.dataType = HomePointSearchResultItem.TYPE_MY
                        marker.attach = point
                        markerList?.add(marker)
                        latLngs.add(LatLng(point.lat!!, point.lon!!))
                        moveCamera(latLngs)
                        showBottomDetailView(point)
                    }
                }
                val linear = LinearLayoutManager(requireContext())
                search_hint_poi_recycler?.adapter = adapter
                search_hint_poi_recycler?.layoutManager = linear
            }
        }

    }

    // Refreshes the history list each time the page comes back to the front; with no stored
    // history the previous list is left unchanged.
    override fun onResume() {
        super.onResume()
        initRecentSearchView(loadRecentSearches())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The adapter opens the point detail page for tapped items with a non-blank guid; items
    // without a guid are ignored.
    private fun initHotPoiListView(operationPoints: List<OperationPoint>) {
        val adapter = PoiDataAdapter(operationPoints)
        val linear = LinearLayoutManager(requireContext())
        adapter.setOnItemClick {
            it?.also {
                if (it.guid.isNullOrBlank()) {
                    return@also
                }
                RoverPointDetailActivity.start(requireContext(), PointItem().apply {
                    guid = it.guid
                    name = it.name
                    operationPoint = it
                })
            }
        }
    }

    // Wraps each query string as a title-only OperationPoint so the hint adapter can show it. A
    // null or empty list returns without touching the current list.
    private fun initRecentSearchView(recentSearches: List<String>?) {
        if (recentSearches == null || recentSearches.isEmpty()) return
        val operationPoints: MutableList<OperationPoint> = arrayListOf()
        recentSearches.mapTo(operationPoints, {
            val operationPoint = OperationPoint()
            operationPoint.title = it
            operationPoint
        })
        val adapter = NormalSearchHintDataAdapter(operationPoints)
        adapter.setOnItemClick {
            if (it?.title.isNullOrBlank()) {
                return@setOnItemClick
            }
            // The text is put into the box before the search starts, which also fires the
            // TextWatcher and so a keyword lookup; gotoSearch then hides the hint panel again.
            map_search_edittext.setText(it?.title)
            gotoSearch(it?.title)
        }
        val linear = LinearLayoutManager(requireContext())
        search_history_recycler?.adapter = adapter
        search_history_recycler?.layoutManager = linear
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new unattached View supplies the window token.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    // Hides all four panels: hints, recent searches, results and the detail card. Callers then
    // show only the one they need.
    fun hideResultViews() {
        search_hint_poi_group?.apply {
            this.appearHideView()
        }
        search_recent_group?.apply {
            this.appearHideView()
        }
        search_result_poi_group?.apply {
            this.appearHideView()
        }
        map_detail_view_group?.apply {
            this.appearHideView()
        }
    }

    // Copies an OperationPoint into a PointItem, keeping only recommendReason and mainPic, which
    // becomes one media item, on a fresh inner point. Any other kind of attach leaves pointItem
    // empty, so highlightMarker gets "" and no marker is centred.
    fun showBottomDetailView(attach: Any) {
        hideResultViews()
        hideKeyboard(requireActivity())
        val pointItem = PointItem()
        if (attach is OperationPoint) {
            pointItem.name = attach.name
            pointItem.title = attach.title
            pointItem.iconPic = attach.iconPic
            pointItem.lat = attach.lat
            pointItem.lon = attach.lon
            pointItem.dataType = attach.dataType
            val point = OperationPoint()
            point.recommendReason = attach.recommendReason
            point.mediaInfoList = arrayListOf()
            if (attach.mainPic.isNotNullOrBlank()) {
                point.mediaInfoList!!.add(MediaInfoItem().apply {
                    this.mediaUrl = attach.mainPic
                })
            }
            pointItem.operationPoint = point
            pointItem.guid = attach.guid
            pointItem.dingState = attach.dingObjectInfo
        }
        highlightMarker(pointItem.guid ?: "")
        // TYPE_MY points are fetched in full with the user's xinYuanData guid as the map id, and
        // the card appears only if that fetch returns a point; any other type shows the local copy
        // at once.
        if (pointItem.dataType == HomePointSearchResultItem.TYPE_MY) {
            val mapId = dataService.getUserInfo()?.xinYuanData?.guid
            dataService.fetchPointDetail(pointItem.guid ?: "", mapId) { result, point ->
                if (context == null) return@fetchPointDetail
                if (point != null) {
                    val detailPointItem = PointItem().apply {
                        guid = point.guid
                        originGuid = point.originGuid
                        name = point.name
                        lat = point.lat
                        lon = point.lon
                        operationPoint = point
                        viewType = 0
                        title = point.title
                        iconPic = point.iconPic
                        dingState = point.dingObjectInfo
                        dingObjectInfo = point.dingObjectInfo
                    }
                    showBottomDetailByPointItem(detailPointItem)
                }
            }
        } else {
            showBottomDetailByPointItem(pointItem)
        }
    }

    // Puts the marker whose uuid matches into mode 1 and every other marker into mode 0, redraws
    // them at zIndexBase, and centres on the match at zoom 18. When no uuid matches, all markers
    // are drawn in mode 0 and the camera stays where it is.
    fun highlightMarker(guid: String) {
        var markerItem: RoverMapMarkerItem? = null
        markerList?.apply {
            forEach {
                if (it.uuid == guid) {
                    it.updateMarkerMode(1)
                    markerItem = it
                } else {
                    it.updateMarkerMode(0)
                }
            }
            initMarkers(null, zIndexBase, markerList)
            if (markerItem != null)
                moveMapCenterPoint(LatLng(markerItem?.lat!!, markerItem?.lon!!), 18f)
        }
    }

    fun showBottomDetailByPointItem(itemData: PointItem) {
        map_detail_view_group?.apply {
            this.appearShowView()
        }
        map_bottom_gallery_item?.post {
            // Posted so the card's height is known after layout. For example, a 200 px card lifts
            // the right bar by 300 px.
            updateRightBarBottomMargin((map_bottom_gallery_item!!.height * 1.5).toInt(), false)
        }
        map_bottom_gallery_item?.apply {
            this.setOnClickListener {
                // The map id is read at tap time, so the detail page gets the user's current
                // value.
                itemData.mapId = dataService.getUserInfo()?.xinYuanData?.guid
                RoverPointDetailActivity.start(requireContext(), itemData)
            }
        }
        map_bottom_gallery_close?.apply {
            this.setOnClickListener {
                showSearchResults()
            }
        }
        val holder = RoverGalleryViewHolder(map_bottom_gallery_item)
        holder.bindData(itemData, 0)
        holder.setOnNavigateClick {
            // Navigation needs a non-null item with lat and lon, because the !! checks throw
            // otherwise.
            MapNavigator.startNavigation(requireActivity(), LatLng(it!!.lat!!, it.lon!!), it.name)
        }
        holder.setOnDingClick { item, resultCall ->
            if (accountService != null) {
                if (!accountService.isLogin()) {
                    accountService.startLogin(requireContext())
                    return@setOnDingClick
                }
            }
            item?.apply {
                // A set dingFlag means the tap cancels the ding; otherwise it adds one. The local
                // flag and count change only after the server reports success while the fragment
                // is still added, and then the card is bound again.
                if (item.dingState != null && item.dingState!!.dingFlag) {
                    dataService.cancelDing(item) { success, _ ->
                        if (success && isAdded) {
                            item.dingState!!.dingFlag = false
                            item.dingState!!.dingCount--
                            holder.bindData(itemData, 0)
                        }
                    }
                } else {
                    dataService.ding(item) { success, _ ->
                        if (success && isAdded) {
                            item.dingState?.let {
                                it.dingFlag = true
                                it.dingCount++
                            }
                            holder.bindData(itemData, 0)
                        }
                    }
                }
            }
        }
    }

    // Hides the detail card with animation. The result list and its markers come back only if a
    // full search is still the current state.
    fun showSearchResults() {
        map_detail_view_group?.apply {
            this.appearHideAnimView()
        }
        if (searchResultItems != null) {
            search_result_poi_group?.apply {
                this.appearShowView()
            }
            showSearchResultMarkers()
        }
    }
}
