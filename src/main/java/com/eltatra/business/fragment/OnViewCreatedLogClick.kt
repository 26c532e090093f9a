/*
 * Item click listener that only logs the clicked position.
 */
package com.eltatra.business.fragment

import android.util.Log

internal object OnViewCreatedLogClick : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        Log.d("rover", "click = $position")
    }
}
