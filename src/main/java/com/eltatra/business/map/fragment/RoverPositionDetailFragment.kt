/*
 * Shows one map point as a page: an image banner on top, a detail card under it, and buttons to
 * navigate there and to collect or uncollect it. Once the view exists, initBanner waits for the
 * first layout pass to size the banner from its width, then calls requestData and wires the card's
 * callbacks. requestData asks the data service for the point. If the answer has a point, it fills
 * operationPoint and pointItem and loads the banner. Otherwise it falls back to the point passed
 * in the arguments. Both fields stay null until one of those paths sets them, so the collect
 * button does nothing before then. onResume calls requestData again whenever the login state has
 * changed since the last resume.
 */
package com.eltatra.business.map.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amap.api.maps.model.LatLng
import com.gyf.barlibrary.ImmersionBar
import com.hello.rover.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.hiubt.UbtTracker
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.magiccube.utils.StringUtils
import com.cytavel.magiccube.widget.banner.Banner
import com.cytavel.magiccube.widget.banner.indicator.CircleIndicator
import com.cytavel.platform.service.account.AccountService
import com.cytavel.router.ServiceRouter
import com.cytavel.vehicle.ui.utils.DensityUtils
import com.eltatra.business.dialog.RoverCollectPromptDialog
import com.eltatra.business.map.RoverMapDetailActivity
import com.eltatra.business.map.banner.BannerLoader
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.map.widget.RoverPointDetailView
import com.eltatra.business.repo.model.entity.RoverDingResult
import com.eltatra.business.service.RoverDataService
import com.eltatra.support.scope.service.ServiceRegistry
import com.eltatra.support.scope.map.MapNavigator

/**
 * The empty primary constructor is the one the system calls when it re-creates the fragment. The
 * secondary one is for callers that hand in a point.
 */
class RoverPositionDetailFragment() : BaseFragment() {

    // The point travels in the arguments, so a fragment the system re-creates keeps it.
    constructor(defaultRawData: PointItem) : this() {
        arguments = Bundle().apply { putSerializable("item", defaultRawData) }
    }

    /**
     * Read once, on first use, from the arguments the secondary constructor stored.
     * requireArguments throws if the fragment was built with no arguments at all.
     */
    private val defaultRawData: PointItem by lazy { requireArguments().getSerializable("item") as PointItem }

    /**
     * Looked up as soon as the instance is built, before any lifecycle call. The cast assumes the
     * registry entry under that key is a RoverDataService.
     */
    val userRelationService: RoverDataService =
        ServiceRegistry.queryDataService("USERRELATION_DATESERVICE") as RoverDataService
    /**
     * The guid of the point given in the arguments. When it is null, requestData sends an empty
     * string instead.
     */
    val guid by lazy { defaultRawData.guid }

    /**
     * Set either from the service's answer or from the argument point. The collect callback reads
     * its dingObjectInfo to decide between ding and cancelDing.
     */
    var operationPoint: OperationPoint? = null

    /**
     * The item passed to ding and cancelDing, and the source of the mapId in their broadcasts.
     */
    var pointItem: PointItem? = null

    val accountService: AccountService? = ServiceRouter.getService(AccountService::class.java)
    /**
     * Stays null until the first onResume, so that first resume only records the state and never
     * triggers a request.
     */
    var lastLoginState: Boolean? = null

    override fun getContentViewId(): Int {
        return R.layout.rover_position_detail
    }

    /**
     * Left empty: the view setup happens in onActivityCreated, where the view is ready.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBanner()
        val backIcon = view?.findViewById<ImageView>(R.id.point_back_icon)
        backIcon?.let {
            // The existing layout params are changed in place, so the back icon is pushed down by
            // the status bar height under the immersive bar.
            val layoutParam = it.layoutParams as ConstraintLayout.LayoutParams
            activity?.let {
                layoutParam.topMargin = ImmersionBar.getStatusBarHeight(it)
            }
        }
        backIcon?.setOnClickListener {
            requireActivity().finish()
        }
    }

    /**
     * Called once from the post in initBanner and again from onResume after a login change. The
     * success flag is ignored: only whether a point came back decides between showing it and
     * showing the default content.
     */
    fun requestData() {
        val user = userRelationService.getUserInfo()
        userRelationService.requestOperationPoint(
            guid?:"",
            user?.xinYuanData?.guid
        ) { success: Boolean, operationPoint: OperationPoint? ->
            // An answer that arrives after the page has closed has nothing left to show.
            if (context == null) return@requestOperationPoint
            // A fresh PointItem is built from the answer's guid, originGuid, name, lat and lon, so
            // later ding calls use the service's values rather than the argument item.
            if (operationPoint!=null) {
                this.operationPoint = operationPoint
                this.pointItem = PointItem()
                pointItem!!.guid = this.operationPoint?.guid
                pointItem!!.originGuid = this.operationPoint?.originGuid
                pointItem!!.name = this.operationPoint?.name
                pointItem!!.lat = this.operationPoint?.lat
                pointItem!!.lon = this.operationPoint?.lon
                loadBannerImages()
            } else {
                showDefaultContent()
            }
        }
    }

    /**
     * Used when the service returns no point. The banner gets a single local image. The card and
     * both fields change only if the argument item carries its own operationPoint; otherwise they
     * keep their earlier values.
     */
    fun showDefaultContent() {
        val bannerData = arrayListOf<String>()
        // The banner list holds strings, so the local image's resource id is passed as its decimal
        // text.
        bannerData.add(R.mipmap.rover_postion_detail_default_bg.toString())
        BannerLoader.loadImages(view?.findViewById<Banner>(R.id.banner_view), requireContext(), bannerData)
        view?.findViewById<Banner>(R.id.banner_view)?.setIndicator(
            CircleIndicator(
                requireContext()
            )
        )

        defaultRawData.operationPoint?.let {
            view?.findViewById<RoverPointDetailView>(R.id.point_detail_view)?.initPointDetailView(it)
            this.operationPoint = it
            // Here pointItem is the argument item itself, not a copy.
            this.pointItem = defaultRawData
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing account service counts as logged out.
        val isLogin = accountService?.isLogin ?: false
        lastLoginState?.let {
            // Example: a user who is sent to the login screen returns with the state going from
            // false to true, so the point is fetched again and its dingFlag now reflects that
            // user.
            if (it != isLogin) {
                requestData()
            }
        }
        this.lastLoginState = isLogin
    }

    /**
     * Everything runs inside post on the root view, so the banner's width is read only after the
     * layout pass has measured it.
     */
    fun initBanner() {
        view?.apply {
            findViewById<ConstraintLayout>(R.id.point_root_view)?.post {
                // banner height follows a fixed ratio of its width
                val bannerHeight: Float = findViewById<Banner>(R.id.banner_view).width * 0.824F
                findViewById<Banner>(R.id.banner_view)?.layoutParams?.height = bannerHeight.toInt()
                val detailViewParams =
                    findViewById<RoverPointDetailView>(R.id.point_detail_view)?.let { it.layoutParams as ConstraintLayout.LayoutParams }
                detailViewParams?.apply {
                    // Example: a width of 1080 px gives 1080 × 0.824 = 889.92, cut to 889. The
                    // card then starts at 889 px minus 14 dp and overlaps the banner's bottom edge
                    // by 14 dp.
                    topMargin = bannerHeight.toInt() - DensityUtils.dp2px(14)
                }
                // The first request is sent only from inside this post, after the sizes are set.
                requestData()

                // Gets the point from the card and passes its coordinates and name to the map
                // navigator. Both lat and lon must be present.
                findViewById<RoverPointDetailView>(R.id.point_detail_view)?.configLocationCallback {
                    MapNavigator.navigate(
                        requireActivity(),
                        LatLng(it?.lat!!, it?.lon!!),
                        it?.name
                    )
                }
                // Toggles the collected state of the point shown on the page.
                findViewById<RoverPointDetailView>(R.id.point_detail_view)?.configCollectCallback(callback = {
                    // Taken while the page is open: the answer may come after it has closed, and the
                    // other screens still need to hear of the change.
                    val pageContext = requireContext()
                    accountService?.let {
                        // A user who is not logged in is sent to login and the tap ends there.
                        // When the user comes back, onResume fetches the point again. With no
                        // account service, the login check is skipped.
                        if (!it.isLogin) {
                            it.startLogin(requireContext())
                            return@configCollectCallback
                        }
                    }
                    operationPoint?.dingObjectInfo?.let { dingObjectInfo ->
                        if (dingObjectInfo.dingFlag) {
                            pointItem?.let {
                                userRelationService.cancelDing(it) { success: Boolean, msg: Any? ->
                                    if (success) {
                                        // The flag is flipped locally only after the service
                                        // reports success, so the next tap takes the other branch
                                        // without a new request.
                                        operationPoint?.dingObjectInfo?.dingFlag = false
                                        view?.findViewById<RoverPointDetailView>(R.id.point_detail_view)
                                            ?.updateCollectState(false)
                                            Toast.makeText(pageContext,"取消成功", Toast.LENGTH_SHORT).show()
                                        // Other screens listening on this action learn that the
                                        // point, identified by its guid, was removed from the
                                        // collection.
                                        LocalBroadcastManager.getInstance(pageContext).sendBroadcast(
                                            Intent("com.eltatra.action.unping").apply {
                                                putExtra("mapId", it.guid)
                                            })
                                    }
                                }
                            }
                        } else {
                            pointItem?.let {
                                userRelationService.ding(it) { success: Boolean, result: RoverDingResult? ->
                                    if (success) {
                                        operationPoint?.dingObjectInfo?.dingFlag = true
                                        view?.findViewById<RoverPointDetailView>(R.id.point_detail_view)
                                            ?.updateCollectState(true)
                                        val dialog = RoverCollectPromptDialog(pageContext)
                                        // This local guid is the user's, not the point's, and it
                                        // shadows the class field inside this block. The dialog
                                        // uses it to open the user's own map.
                                        val guid = userRelationService.getUserInfo()?.xinYuanData?.guid
                                        dialog.setContent(
                                            R.layout.rover_collect_success_layout,
                                            guid ?: "",
                                            null
                                        ) {
                                            // The dialog's action opens the map detail for the
                                            // user's guid with the "my" argument.
                                            RoverMapDetailActivity.openMap(
                                                requireContext(),
                                                guid ?: "",
                                                "my"
                                            )
                                        }
                                        // The prompt shows only while the page is still open.
                                        if (isAdded) dialog.show()
                                        // Sent even when the page has closed, because pageContext
                                        // was captured while the page was open.
                                        LocalBroadcastManager.getInstance(pageContext).sendBroadcast(
                                            Intent("com.eltatra.action.ping").apply {
                                                putExtra("mapId", it.guid)
                                            })
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Builds the banner list in order: main picture first, then each media URL, skipping empty
     * ones. Example: an empty mainPic with two media URLs gives two entries. If nothing is left,
     * the local default image is used.
     */
    fun loadBannerImages() {
        operationPoint?.let {
            val bannerData = arrayListOf<String>()
            val bannerExtraData = hashMapOf<String, Any>()
            if (StringUtils.isNotEmpty(it.mainPic)) bannerData.add(it.mainPic!!)
            it.mediaInfoList?.forEach { media ->
                if (StringUtils.isNotEmpty(media.mediaUrl)) bannerData.add(media.mediaUrl!!)
            }
            if (bannerData.isEmpty()) bannerData.add(R.mipmap.rover_postion_detail_default_bg.toString())
            BannerLoader.loadImages(view?.findViewById<Banner>(R.id.banner_view), requireContext(), bannerData)
            view?.findViewById<Banner>(R.id.banner_view)?.setIndicator(
                CircleIndicator(
                    requireContext()
                )
            )

            // Fills the card from the point the service returned.
            view?.findViewById<RoverPointDetailView>(R.id.point_detail_view)?.initPointDetailView(it)
        }
    }

    override fun onDestroyView() {
        // The banner goes with its view; by onDestroy the view is gone.
        view?.findViewById<Banner>(R.id.banner_view)?.destroy()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the out event in onStop, so each visible period logs one entry and one exit
        // under the same page keys.
        UbtTracker.getInstance().track(PageViewEvent("popin", "popin_poiDtl"))

    }

    override fun onStop() {
        super.onStop()
        UbtTracker.getInstance().track(PageViewOutEvent("popin", "popin_poiDtl"))
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
