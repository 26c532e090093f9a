/*
 * Shared no-op user-info callback that ignores any argument, null included.
 */
package com.eltatra.business.service

import com.eltatra.business.model.RoverUserInfo

internal object EmptyUserInfoLambda : (RoverUserInfo?) -> Unit {
    override fun invoke(userInfo: RoverUserInfo?) {
        // 空实现
    }
}
