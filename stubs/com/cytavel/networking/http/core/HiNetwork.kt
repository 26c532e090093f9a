// Stands in for the networking library's call layer (com.cytavel.networking.http.core): a call is a
// deferred request, awaited on the IO dispatcher; HiNetwork.create hands out the registered server
// implementation of an api interface instead of an HTTP client proxy.
package com.cytavel.networking.http.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

fun interface HiCall<T> {
    fun execute(): HiResponse<T>
}

object CallExtensions {
    suspend fun <T> await(call: HiCall<T>): HiResponse<T> = withContext(Dispatchers.IO) { call.execute() }
}

object CoroutineSupport {
    suspend fun <T> await(call: HiCall<T>): HiResponse<T> = CallExtensions.await(call)
}

object HiNetwork {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(api: Class<T>, impl: T) {
        services[api] = impl
    }

    fun <T> create(api: Class<T>): T = api.cast(services[api] ?: error("no server for ${api.name}"))
}
