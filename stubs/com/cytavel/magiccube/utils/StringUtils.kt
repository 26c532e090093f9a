// Stands in for the magiccube string helpers (com.cytavel.magiccube.utils).
package com.cytavel.magiccube.utils

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object StringUtils {
    @JvmStatic
    fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()
}

object k {
    @JvmStatic
    fun a(s: String?): Boolean = s != null && s.length > 0
}

@OptIn(ExperimentalContracts::class)
fun CharSequence?.isNotNullOrBlank(): Boolean {
    contract { returns(true) implies (this@isNotNullOrBlank != null) }
    return !isNullOrBlank()
}
