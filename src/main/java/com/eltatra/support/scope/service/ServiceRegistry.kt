/*
 * Thread-safe map from string keys to service objects. The caller casts the looked-up service.
 */
package com.eltatra.support.scope.service

import java.util.concurrent.ConcurrentHashMap

object ServiceRegistry {
    private val services = ConcurrentHashMap<String, Any>()

    fun register(key: String, service: Any) {
        // Replaces any service registered earlier under the same key.
        services[key] = service
    }

    /**
     * Returns null for a key that was never registered.
     */
    fun queryDataService(key: String): Any? = services[key]
}
