/*
 * Search result rows showing name and address, with an extra selection callback that gets the
 * tapped item and its bind-time position.
 */
package com.eltatra.business.search.normal

import com.eltatra.business.search.RoverRowAdapter
import com.eltatra.business.search.model.HomePointSearchResultItem

/** Search results: name and address. A tap first reports the selection, then the click. */
class NormalSearchResultPoiDataAdapter(list: List<HomePointSearchResultItem>) :
    RoverRowAdapter<HomePointSearchResultItem>(list, { it.name }, { it.address }) {

    private var onItemSelected: ((HomePointSearchResultItem?, Int) -> Unit)? = null

    fun setOnItemSelected(callback: (HomePointSearchResultItem?, Int) -> Unit) {
        onItemSelected = callback
    }

    override fun onRowClick(item: HomePointSearchResultItem, position: Int) {
        // Selection runs first, then the base class reports the item to the click callback; either
        // callback may be unset, in which case it is skipped.
        onItemSelected?.invoke(item, position)
        super.onRowClick(item, position)
    }
}
