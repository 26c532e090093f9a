/*
 * A no-argument action that hands the callback the user info fixed at construction, which may be
 * null.
 */
package com.eltatra.business.service

import com.eltatra.business.model.RoverUserInfo

internal class UserInfoCallbackLambda(
    private val callback: (RoverUserInfo?) -> Unit,
    private val userInfo: RoverUserInfo?
) : () -> Unit {
    override fun invoke() {
        callback(userInfo)
    }
}
