/*
 * Wraps a nav-item response as a deferred action: on success the callback receives true and the
 * result's navbarItemList, on failure false and null, so callers need no response handling.
 */
package com.eltatra.business.service

import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.repo.model.entity.RoverNavItem
import com.eltatra.business.repo.model.entity.RoverNavItemResult

// 导航项列表回调处理
// 将网络响应结果转换为业务回调
internal class NavItemListCallback(
    private val response: HiResponse<RoverNavItemResult>,
    private val callback: (Boolean, List<RoverNavItem>?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            callback(true, response.data.navbarItemList)
        } else {
            callback(false, null)
        }
    }
}
