/*
 * Maps a key to <filesDir>/<key>.json and copies the shipped raw resource there the first time the
 * file is missing; later calls reuse that copy. loadFile reads the file's bytes on a new thread.
 */
package com.eltatra.support.scope.cache

import com.eltatra.support.scope.MapConfigManager
import com.hello.rover.R
import java.io.File
import kotlin.concurrent.thread

/**
 * Config files kept in the app's files dir, first copied there from the shipped raw resource.
 */
object CommonCacheManager {
    const val CITY_CONFIG = "rover_city_config"
    private val shipped = mapOf(CITY_CONFIG to R.raw.rover_city_config)

    fun getInstance() = this

    /**
     * Synchronized so that two loadFile threads cannot copy the same file at once.
     */
    @Synchronized
    fun cacheFile(key: String): File? {
        val context = MapConfigManager.getContext() ?: return null
        val file = File(context.filesDir, "$key.json")
        val raw = shipped[key]
        // A key with no shipped resource gets no copy and yields null until its file exists.
        if (!file.exists() && raw != null) {
            context.resources.openRawResource(raw).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file.takeIf { it.isFile }
    }

    /**
     * The callback runs on the background thread, with true exactly when bytes were read.
     */
    fun loadFile(key: String, callback: (Boolean, ByteArray?) -> Unit) {
        thread {
            val data = cacheFile(key)?.readBytes()
            callback(data != null, data)
        }
    }
}
