// Stands in for the hybrid (JS bridge) framework com.carkey.hybrid: services registered with HybridManager
// are found by their @HybridService name, their @HybridMethod methods invoked with the page's call.
package com.carkey.hybrid

import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService

fun interface JsCallbackHandler {
    fun callbackOk(result: Any?, callbackId: String)
}

class JsCallProto(val model: String, val callbackId: String)

open class BaseHybridService {
    lateinit var jsCallbackHandler: JsCallbackHandler
}

object HybridManager {
    private val services = HashMap<String, BaseHybridService>()

    fun register(service: BaseHybridService) {
        val name = service.javaClass.getAnnotation(HybridService::class.java)?.name ?: return
        services[name] = service
    }

    fun dispatch(serviceName: String, methodName: String, proto: JsCallProto, handler: JsCallbackHandler): Boolean {
        val service = services[serviceName] ?: return false
        val method = service.javaClass.methods.firstOrNull {
            it.name == methodName && it.isAnnotationPresent(HybridMethod::class.java)
        } ?: return false
        service.jsCallbackHandler = handler
        method.invoke(service, proto)
        return true
    }
}
