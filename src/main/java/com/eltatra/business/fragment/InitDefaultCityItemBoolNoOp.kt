/*
 * Empty Boolean callback for requests whose outcome is ignored.
 */
package com.eltatra.business.fragment

internal object InitDefaultCityItemBoolNoOp : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
    }
}
