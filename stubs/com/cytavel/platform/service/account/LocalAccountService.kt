// Stand-in implementation of the platform AccountService: the real sign-in is not rebuilt. startLogin signs
// in the local user (id from system property rover.user, default "u1001") and tells the listeners.
package com.cytavel.platform.service.account

import android.content.Context

object LocalAccountService : AccountService {
    private val listeners = ArrayList<AccountService.LoginListener>()

    var userId: String? = null
        private set

    val token: String?
        get() = userId?.let { "token-$it" }

    override fun isLogin(): Boolean = userId != null

    override fun startLogin(context: Context) {
        login()
    }

    fun login() {
        userId = System.getProperty("rover.user", "u1001")
        listeners.toList().forEach { it.onLoginSuccess() }
    }

    fun logout() {
        userId = null
        listeners.toList().forEach { it.onLogout() }
    }

    override fun addLoginListener(listener: AccountService.LoginListener) {
        listeners.add(listener)
    }
}
