/*
 * Wraps a response in a no-argument action that, when invoked, passes the callback true on success
 * and false otherwise.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse

internal class BooleanCallbackLambda(
    private val response: HiResponse<Any>,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true)
        } else {
            callback(false)
        }
    }
}
