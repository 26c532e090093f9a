/*
 * Fills one map card from a UserMapItemData. Items whose objectType is 6 and that carry a topic
 * are drawn from the topic's fields. All other items are drawn from the item's own fields, plus a
 * first label and creator info. Both paths size the cover from myWidth, so the caller must set
 * myWidth before initMapDescView. Both paths end in updateDingState, which draws the collect
 * count, the icon and the click hook from data. manualChangeDingNum edits only the model, so a
 * later updateDingState call is needed before the screen shows the new count.
 */
package com.eltatra.business.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.hello.rover.R
import com.cytavel.foundation.view.ext.visible
import com.cytavel.magiccube.utils.StringUtils
import com.eltatra.business.repo.model.entity.UserMapItemData
import com.eltatra.support.scope.util.CountFormatter

/**
 *@Describe 地图文件信息item
 */
class RoverMapDescItemView : ConstraintLayout {


    /**
     * Width in pixels that the cover height is derived from; while it stays 0 the cover and its
     * group get height 0.
     */
    var myWidth: Int = 0

    /**
     * Item most recently bound by initMapDescView; the collect methods read and change it.
     */
    var data: UserMapItemData? = null

    var collectCallback: ((UserMapItemData?) -> Unit)? = null

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout, so the findViewById lookups below all search
        // this view's own children.
        initView(context)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context);
    }

    /**
     * 收藏增减回调
     */
    fun configCollectCallback(callback: ((UserMapItemData?) -> Unit)?) {
        // Stored, not invoked here; the collect group's click listener set in updateDingState
        // invokes it.
        collectCallback = callback
    }


    fun initView(context: Context) {
        // attachToRoot is true, so the layout's children are added straight under this view.
        LayoutInflater.from(context).inflate(R.layout.rover_user_map_desc_item, this, true)
    }


    //手动改变收藏数量
    fun manualChangeDingNum(state: Boolean) {
        // Only the model count moves, by one; a null data, dingObjectInfo or dingNum leaves
        // everything unchanged.
        data?.let {
            it.dingObjectInfo?.let { dingInfo ->
                if (state) {
                    dingInfo.dingNum = dingInfo.dingNum?.plus(1)
                } else {
                    dingInfo.dingNum = dingInfo.dingNum?.minus(1)
                }
            }
        }
    }

    /**
     * 更新收藏状态
     */
    fun updateDingState(state: Boolean?=null) {
        // A null state keeps the current dingFlag and only redraws, as initMapDescView does;
        // nothing happens if data or dingObjectInfo is null.
        data?.let {
            it.dingObjectInfo?.let { dingInfo ->
                if(state!=null) {
                    dingInfo.dingFlag = state
                }
                findViewById<TextView>(R.id.map_item_collect_count).text =
                    CountFormatter.format(dingInfo.dingNum ?: 0)
                if (dingInfo.dingFlag) {
                    findViewById<ImageView>(R.id.map_item_collect_icon)
                        ?.setBackgroundResource(R.mipmap.rover_collect_icon)
                } else {
                    findViewById<ImageView>(R.id.map_item_collect_icon)
                        ?.setBackgroundResource(R.mipmap.rover_uncollect_icon)
                }
                // The listener is set again on every call; it reads data when clicked, so it
                // passes whichever item is bound at that moment.
                findViewById<LinearLayout>(R.id.map_item_collect_group)?.setOnClickListener {
                    collectCallback?.invoke(data)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun initMapDescView(item: UserMapItemData) {
        data = item
        // A null objectType fails this test and takes the plain-map path below.
        if (item.objectType?.equals(6) == true && item.topic != null) {
            val topic = item.topic!!
            // Writes the topic's guid onto the passed item itself, so the caller's object changes.
            item.guid = topic.guid
            // coverUrl is preferred and mainPic is the fallback; when both are empty no image load
            // is started.
            if (StringUtils.isNotEmpty(topic.coverUrl)) {
                Glide.with(context).load(topic.coverUrl)
                    .into(findViewById<RoundImageView>(R.id.map_item_cover_img))
            } else if (StringUtils.isNotEmpty(topic.mainPic)) {
                Glide.with(context).load(topic.mainPic)
                    .into(findViewById<RoundImageView>(R.id.map_item_cover_img))
            }
            //动态设置封面
            if (findViewById<RoundImageView>(R.id.map_item_cover_img) != null) {
                val coverLayoutParam =
                    findViewById<RoundImageView>(R.id.map_item_cover_img)?.layoutParams as RelativeLayout.LayoutParams
                // The 15.0 makes this floating division, since integer 13 / 15 would be 0; for
                // myWidth 300 this gives 260.0, stored as 260.
                val coverHeight = myWidth * (13 / 15.0)
                coverLayoutParam.height = coverHeight.toInt()
                // The surrounding group takes the same height as the cover.
                findViewById<RelativeLayout>(R.id.map_item_cover_group)
                    ?.layoutParams.apply {
                        this?.height = coverLayoutParam.height
                    }
            }
            if (StringUtils.isNotEmpty(topic.showAddress)) {
                findViewById<LinearLayout>(R.id.map_location_group)?.visible()
                findViewById<TextView>(R.id.address_info)?.text = topic.showAddress
            }
            if (StringUtils.isNotEmpty(topic.topicName)) {
                findViewById<TextView>(R.id.map_item_name)?.text = topic.topicName
            } else {
                // Falls back to the topic title when topicName is empty.
                findViewById<TextView>(R.id.map_item_name)?.text = topic.title
            }
            if (StringUtils.isNotEmpty(topic.topicDesc)) {
                findViewById<TextView>(R.id.map_item_desc).visible()
                findViewById<TextView>(R.id.map_item_desc)?.text = topic.topicDesc
            }
            // The view count is shown only when it is positive; for 0 the group keeps its layout
            // visibility.
            if (topic.viewNum > 0) {
                findViewById<LinearLayout>(R.id.map_item_right_top_group)?.visible()
                findViewById<TextView>(R.id.right_top_label_name)?.text =
                    CountFormatter.format(topic.viewNum)
            }
            updateDingState()
            // Returns early, so topic items never show the label or creator sections.
            return
        }
        // Unlike the topic path, coverUrl is loaded here without an emptiness check.
        Glide.with(context).load(item.coverUrl)
            .into(findViewById<RoundImageView>(R.id.map_item_cover_img))
        //动态设置封面
        if (findViewById<RoundImageView>(R.id.map_item_cover_img) != null) {
            val coverLayoutParam =
                findViewById<RoundImageView>(R.id.map_item_cover_img)?.layoutParams as RelativeLayout.LayoutParams
            val coverHeight = myWidth * (13 / 15.0)
            coverLayoutParam.height = coverHeight.toInt()
            findViewById<RelativeLayout>(R.id.map_item_cover_group)
                ?.layoutParams.apply {
                    this?.height = coverLayoutParam.height
                }
        }
        if (StringUtils.isNotEmpty(item.showAddress)) {
            findViewById<LinearLayout>(R.id.map_location_group)?.visible()
            findViewById<TextView>(R.id.address_info)?.text = item.showAddress
        }
        findViewById<TextView>(R.id.map_item_name)?.text = item.title

        if (StringUtils.isNotEmpty(item.mapDesc)) {
            findViewById<TextView>(R.id.map_item_desc).visible()
            findViewById<TextView>(R.id.map_item_desc)?.text = item.mapDesc
        }
        item.labelList?.let {
            // Only the first label is shown; an empty list gives null and leaves the label group
            // untouched.
            val label = it.firstOrNull()
            label?.let { mLabel ->
                findViewById<LinearLayout>(R.id.map_item_left_label_group)?.visible()
                findViewById<TextView>(R.id.left_label_name)?.text = mLabel.labelName
            }
        }
        if (item.viewNum > 0) {
            findViewById<LinearLayout>(R.id.map_item_right_top_group)?.visible()
            findViewById<TextView>(R.id.right_top_label_name)?.text =
                CountFormatter.format(item.viewNum)
        }

        //头像部分
        item.createUserInfo?.let { user ->
            findViewById<RelativeLayout>(R.id.map_item_userinfo_group)?.visible()
            if (StringUtils.isNotEmpty(user.userPic)) {
                Glide.with(context).load(user.userPic)
                    .into(findViewById<RoundImageView>(R.id.map_item_user_img))
            }
            if (StringUtils.isNotEmpty(user.nickName)) {
                findViewById<TextView>(R.id.map_item_user_name)?.text = user.nickName
            }
        }
        updateDingState()
    }

}
