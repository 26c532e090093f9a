/*
 * Stores strings in the private preferences file rover_cache, opened through MapConfigManager's
 * context.
 */
package com.eltatra.support.scope.cache

import android.content.Context
import com.eltatra.support.scope.MapConfigManager

object KeyValueCache {
    /**
     * The !! throws if MapConfigManager.init has not run.
     */
    private fun prefs() = MapConfigManager.getContext()!!.getSharedPreferences("rover_cache", Context.MODE_PRIVATE)

    /**
     * A stored null also falls back to default.
     */
    fun getString(key: String, default: String): String = prefs().getString(key, default) ?: default

    fun putString(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }
}
