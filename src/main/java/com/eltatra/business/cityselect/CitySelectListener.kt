/*
 * Callback receiving the city chosen from a city list.
 */
package com.eltatra.business.cityselect

import com.eltatra.support.scope.model.ProvinceItem

interface CitySelectListener {
    fun onCitySelected(item: ProvinceItem)
}
