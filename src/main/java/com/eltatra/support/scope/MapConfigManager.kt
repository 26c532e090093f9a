/*
 * Holds the application context given to init and reads through it the filter config resource, the
 * cached city file and the status bar height. Until init runs, the context-based calls return null
 * or 0.
 */
package com.eltatra.support.scope

import android.content.Context
import com.eltatra.support.scope.cache.CommonCacheManager
import com.hello.rover.R
import java.io.File

/**
 * App-wide configuration: the application context (set by init), the map filter config and the city file.
 */
object MapConfigManager {
    private var context: Context? = null

    fun getInstance() = this

    fun getScope() = this

    fun init(context: Context) {
        // Keeps the application context rather than the one passed in, so this singleton does not
        // hold on to an activity.
        this.context = context.applicationContext
    }

    fun getContext(): Context? = context

    /**
     * Reads the whole raw resource into a String with the platform default charset; use closes the
     * stream.
     */
    fun loadMapFilterConfig(): String? =
        context?.resources?.openRawResource(R.raw.rover_map_filter_config)?.use { String(it.readBytes()) }

    fun getCityFile(): File? = CommonCacheManager.getInstance().cacheFile(CommonCacheManager.CITY_CONFIG)

    /**
     * Returns null for a missing path or a directory.
     */
    fun readBytes(file: File): ByteArray? = if (file.isFile) file.readBytes() else null

    fun getStatusBarHeight(): Int {
        val res = context?.resources ?: return 0
        // Returns 0 when the platform does not define this dimen.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
