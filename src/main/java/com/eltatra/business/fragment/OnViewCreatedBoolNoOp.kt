/*
 * Empty Boolean callback for requests whose outcome is ignored.
 */
package com.eltatra.business.fragment

internal object OnViewCreatedBoolNoOp : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
    }
}
