// Stands in for the service router library (com.cytavel.router): services registered by interface.
package com.cytavel.router

object ServiceRouter {
    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> register(clazz: Class<T>, impl: T) {
        services[clazz] = impl
    }

    fun <T> getService(clazz: Class<T>): T? = services[clazz]?.let { clazz.cast(it) }
}
