/*
 * bindData fills the title, subtitle, picture, navigate button and collect state, preferring the
 * item's own fields and falling back to its operationPoint. The click listeners are set once in
 * init and read the current item and callbacks at click time, so rebinding or replacing a callback
 * needs no new listener. A collect tap hands the owner a DataResult; reporting success with an
 * item rebinds the card at its last bound position.
 */
package com.eltatra.business.map

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.rover.R
import com.eltatra.business.callback.DataResult
import com.eltatra.business.map.model.PointItem

/**
 * Binds a PointItem to a rover_gallery_card_item card, in the gallery or alone as the bottom card.
 * The navigate button shows on point cards (viewType 0) only.
 */
class RoverGalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once per holder, and !! fails at creation if the layout lacks that
     * id.
     */
    private val image = itemView.findViewById<ImageView>(R.id.gallery_card_image)!!
    private val title = itemView.findViewById<TextView>(R.id.gallery_card_title)!!
    private val subtitle = itemView.findViewById<TextView>(R.id.gallery_card_subtitle)!!
    private val navigate = itemView.findViewById<TextView>(R.id.gallery_card_navigate)!!
    private val collect = itemView.findViewById<TextView>(R.id.gallery_card_collect)!!
    private val count = itemView.findViewById<TextView>(R.id.gallery_card_collect_count)!!

    /**
     * The last bound item and position, read by the click listeners set in init.
     */
    private var item: PointItem? = null
    private var boundPosition = 0
    private var navigationCallback: ((PointItem?) -> Unit)? = null
    private var dingCallback: ((PointItem?, DataResult?) -> Unit)? = null

    init {
        navigate.setOnClickListener { navigationCallback?.invoke(item) }
        // The result rebinds the card, so the new state shows once the caller reports success.
        collect.setOnClickListener {
            dingCallback?.invoke(item, DataResult { success, result ->
                if (success && result != null) bindData(result, boundPosition)
            })
        }
    }

    fun bindData(item: PointItem, position: Int) {
        this.item = item
        boundPosition = position
        val point = item.operationPoint
        // Title order is the item's title, then the operation point's, then the name; if only the
        // name is set, the name shows.
        title.text = item.title ?: point?.title ?: item.name
        subtitle.text = item.subTitle ?: point?.subTitle
        // Takes the first non-empty picture in this order; if every one is empty, Glide is given
        // null.
        val pic = listOf(item.mainPic, item.iconPic, point?.mainPic, point?.iconPic).firstOrNull { !it.isNullOrEmpty() }
        Glide.with(image).load(pic).into(image)
        navigate.visibility = if (item.viewType == 0) View.VISIBLE else View.GONE
        val state = item.takeRealDingState()
        updateCollectState(state?.dingFlag == true)
        // A missing state shows an empty count and the uncollected look.
        count.text = state?.dingCount?.toString() ?: ""
    }

    fun updateCollectState(collected: Boolean) {
        collect.text = if (collected) "已收藏" else "收藏"
        collect.setCompoundDrawablesWithIntrinsicBounds(
            if (collected) R.mipmap.rover_collect_icon else R.mipmap.rover_uncollect_icon, 0, 0, 0)
    }

    fun configNavigationCallback(callback: (PointItem?) -> Unit) {
        navigationCallback = callback
    }

    /**
     * Alias of configNavigationCallback; setOnDingClick likewise aliases configDingCallback.
     */
    fun setOnNavigateClick(callback: (PointItem?) -> Unit) = configNavigationCallback(callback)

    fun configDingCallback(callback: (PointItem?, DataResult?) -> Unit) {
        dingCallback = callback
    }

    fun setOnDingClick(callback: (PointItem?, DataResult?) -> Unit) = configDingCallback(callback)
}
