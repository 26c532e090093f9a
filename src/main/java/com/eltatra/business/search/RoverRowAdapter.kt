package com.eltatra.business.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.rover.R

/**
 * A list of one- or two-line rows (rover_text_row_item): the title and subtitle come from the
 * given functions; a subtitle that is null or empty is hidden. A tap reports the row's item.
 */
open class RoverRowAdapter<T>(
    private val items: List<T>,
    private val title: (T) -> String?,
    private val subtitle: (T) -> String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((T?) -> Unit)? = null

    fun setOnItemClick(callback: (T?) -> Unit) {
        onItemClick = callback
    }

    protected open fun onRowClick(item: T, position: Int) {
        onItemClick?.invoke(item)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rover_text_row_item, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.rover_row_title)!!.text = title(item)
        val sub = subtitle(item)
        holder.itemView.findViewById<TextView>(R.id.rover_row_subtitle)!!.apply {
            text = sub
            visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.itemView.setOnClickListener { onRowClick(item, position) }
    }
}
