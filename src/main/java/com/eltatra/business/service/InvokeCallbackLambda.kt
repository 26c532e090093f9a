/*
 * Calls the given action directly, in the calling coroutine's context.
 */
package com.eltatra.business.service

internal suspend fun  invokeCallback(callback: () -> Unit) {
    callback()
}
