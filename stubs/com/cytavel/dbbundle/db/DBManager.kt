// Stands in for the db bundle's DBManager (com.cytavel.dbbundle.db): the current user's guid, read from
// the signed-in user of LocalAccountService ("" when signed out).
package com.cytavel.dbbundle.db

import com.cytavel.platform.service.account.LocalAccountService

object DBManager {
    fun getInstance(): DBManager = this

    fun getUserDBAccessor(): UserDBAccessor = UserDBAccessor()

    class UserDBAccessor {
        fun getUserGuid(): String = LocalAccountService.userId ?: ""
    }
}
