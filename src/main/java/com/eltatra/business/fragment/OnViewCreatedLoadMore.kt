/*
 * Completion callback for loading the next page of map results. On success it commits the page
 * number and result, appends converted items with click handlers to the scroll view, and refreshes
 * load-more state.
 */
package com.eltatra.business.fragment

import com.hello.rover.R
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.widget.RoverSmartRefreshLayout
import com.eltatra.business.widget.RoverTravelMapScrollView

internal class OnViewCreatedLoadMore(
    private val fragment: RoverTabMapFragment,
    private val next: Int,
) : Function2<Boolean, PoiKeywordsResult?, Unit> {
    override fun invoke(success: Boolean, result: PoiKeywordsResult?) {
        if (success && result != null) {
            // The page number advances only after a successful load, so a failed load leaves
            // currentPageNum on the previous page.
            fragment.currentPageNum = next
            fragment.currentResult = result
            fragment.view?.findViewById<RoverTravelMapScrollView>(R.id.rover_travel_map_scrollview)?.appendView(fragment.convertData(result.data), OnViewCreatedItemClick(fragment))
            fragment.adjustLoadMoreState()
        }
        // This runs on failure too, so the load-more indicator always stops.
        fragment.view?.findViewById<RoverSmartRefreshLayout>(R.id.rover_tab_find_refreshView)?.finishLoadMore()
    }
}
