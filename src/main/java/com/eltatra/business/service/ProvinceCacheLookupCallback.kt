/*
 * Handles a cache lookup: given a key, it loads the cached file, stores its data in the service,
 * then reports the service's province groups through the main-scope handler.
 */
package com.eltatra.business.service

import com.cytavel.magiccube.utils.StringUtils
import com.eltatra.support.scope.cache.CommonCacheManager
import com.eltatra.support.scope.model.ProvinceGroup

// 省份缓存查找回调
internal class ProvinceCacheLookupCallback(
    private val service: MapDataService,
    private val callback: (Boolean, List<ProvinceGroup>) -> Unit,
) : (Boolean, String?) -> Unit {
    override fun invoke(isCached: Boolean, cacheKey: String?) {
        // A null or empty key leads to no call at all, so the callback is not invoked.
        if (StringUtils.isNotEmpty(cacheKey)) {
            CommonCacheManager.getInstance().loadFile(cacheKey!!) { _, data ->
                service.saveProvinceFile(data)
                service.handleMainScope(null) {
                    callback(true, service.provinceGroups)
                }
            }
        }
    }
}
