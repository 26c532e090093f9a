// Stands in for the db bundle's DbAccessor (com.cytavel.dbbundle.store): the user db's user id, read from
// the signed-in user of LocalAccountService (null when signed out).
package com.cytavel.dbbundle.store

import com.cytavel.platform.service.account.LocalAccountService

object DbAccessor {
    fun getInstance(): DbAccessor = this

    fun getUserDb(): UserDb = UserDb()

    class UserDb {
        fun getUserId(): String? = LocalAccountService.userId
    }
}
