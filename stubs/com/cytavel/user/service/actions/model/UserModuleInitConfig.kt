// Stands in for the user module's init config model (com.cytavel.user.service.actions.model).
package com.cytavel.user.service.actions.model

class UserModuleInitConfig {
    var loginProtocolLink: String? = null
}
