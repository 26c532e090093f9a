// Stands in for the db bundle's UserInfoManager (com.cytavel.dbbundle.user): the signed-in user's id and
// token from LocalAccountService (null when signed out).
package com.cytavel.dbbundle.user

import com.cytavel.platform.service.account.LocalAccountService

object UserInfoManager {
    fun getInstance(): UserInfoManager = this

    fun getUserInfo(): UserInfo = UserInfo(LocalAccountService.userId, LocalAccountService.token)

    class UserInfo(private val userId: String?, private val token: String?) {
        fun getUserId(): String? = userId

        fun getToken(): String? = token
    }
}
