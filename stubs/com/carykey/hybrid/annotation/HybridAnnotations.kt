// Stands in for the hybrid framework's annotations (com.carykey.hybrid.annotation): the JS-visible name of
// a service class and the methods pages may call.
package com.carykey.hybrid.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class HybridService(val name: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class HybridMethod
