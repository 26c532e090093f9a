/*
 * Callback reporting success or failure, with the resulting point if any.
 */
package com.eltatra.business.callback

import com.eltatra.business.map.model.PointItem

fun interface DataResult {
    fun onResult(success: Boolean, item: PointItem?)
}
