/*
 * Click handler for a map list item on the tab. It reports an action for the map when it has an
 * id, then always opens the map's detail screen with source "topic". When mapId is null, an empty
 * id is passed.
 */
package com.eltatra.business.fragment

import com.cytavel.magiccube.utils.StringUtils
import com.eltatra.business.map.RoverMapDetailActivity
import com.eltatra.business.repo.model.entity.UserMapItemData

internal class InitDefaultCityItemClick(
    private val fragment: RoverTabMapFragment,
) : Function1<UserMapItemData, Unit> {
    override fun invoke(item: UserMapItemData) {
        if (StringUtils.isNotEmpty(item.mapId)) {
            fragment.dataService.requestMapAction(1, 5, item.mapId!!, InitDefaultCityItemBoolNoOp)
        }
        val context = fragment.requireContext()
        val mapId = item.mapId ?: ""
        RoverMapDetailActivity.start(context, mapId, "topic")
    }
}
