package com.eltatra.business.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hello.rover.R
import com.eltatra.business.callback.DataResult
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.map.widget.RoverLinearRecyclerView
import com.eltatra.business.repo.model.entity.track.RoverTrackSegmentItem

/**
 * The map detail gallery: one card per item, of the item's viewType (0 point, 1 map header,
 * 2 track). A tap on the header reports the header click; a tap on a track card reports its
 * segments (selectAll true) and then the item click, as a tap on a point card does.
 */
class RoverGalleryAdapter(val items: ArrayList<PointItem>) : RecyclerView.Adapter<RoverGalleryViewHolder>() {

    interface GalleryItemClickListener {
        fun onClick(view: View, item: PointItem, position: Int)
    }

    private var recyclerView: RoverLinearRecyclerView? = null
    var currentIndex = -1
    private var onNavigation: ((PointItem?) -> Unit)? = null
    private var onHeader: (() -> Unit)? = null
    private var onCollect: ((PointItem?, DataResult) -> Unit)? = null
    private var onTrackSelect: ((List<RoverTrackSegmentItem>, Boolean) -> Unit)? = null
    private var itemClickListener: GalleryItemClickListener? = null

    fun attachRecyclerView(view: RoverLinearRecyclerView?) {
        recyclerView = view
    }

    fun setOnNavigationClick(callback: (PointItem?) -> Unit) {
        onNavigation = callback
    }

    fun setOnHeaderClick(callback: () -> Unit) {
        onHeader = callback
    }

    fun setOnCollectClick(callback: (PointItem?, DataResult) -> Unit) {
        onCollect = callback
    }

    fun setOnTrackSelect(callback: (List<RoverTrackSegmentItem>, Boolean) -> Unit) {
        onTrackSelect = callback
    }

    fun setOnItemClickListener(listener: GalleryItemClickListener) {
        itemClickListener = listener
    }

    /** Sets the collected flag of the items whose guid, originGuid or relId is id and redraws them. */
    fun updateDingStateByMapId(id: String?, state: Boolean) {
        items.forEachIndexed { index, item ->
            if (id != null && (id == item.guid || id == item.originGuid || id == item.relId)) {
                item.dingState?.dingFlag = state
                notifyItemChanged(index)
            }
        }
    }

    fun updateBottomBounceCurrentIndex(index: Int) {
        currentIndex = index
        // Called from the list's scroll callback, which may run inside its layout: redraw after it.
        recyclerView?.post { notifyDataSetChanged() }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoverGalleryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rover_gallery_card_item, parent, false)
        return RoverGalleryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RoverGalleryViewHolder, position: Int) {
        val item = items[position]
        holder.bindData(item, position)
        // Card size and margins precomputed by the fragment (ItemLayoutInfo).
        item.layoutInfo?.let { info ->
            val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
            lp.width = info.width
            lp.leftMargin = info.marginLeft
            lp.rightMargin = info.marginRight
        }
        holder.itemView.isSelected = position == currentIndex
        holder.configNavigationCallback { onNavigation?.invoke(it) }
        holder.configDingCallback { point, _ ->
            onCollect?.invoke(point, DataResult { success, _ -> if (success) notifyItemChanged(position) })
        }
        holder.itemView.setOnClickListener { view ->
            if (item.viewType == 1) {
                onHeader?.invoke()
                return@setOnClickListener
            }
            if (item.viewType == 2) {
                onTrackSelect?.invoke(item.trackItem?.trackSegmentList ?: emptyList(), true)
            }
            itemClickListener?.onClick(view, item, position)
        }
    }
}
