package com.cytavel.userbundle.utils

import com.cytavel.user.service.actions.model.UserModuleInitConfig

object UserModuleConfigHolder {
    private var config: UserModuleInitConfig? = null

    fun getConfig(): UserModuleInitConfig? {
        // A config without a login link gets the default one; a link the caller set is kept.
        config?.takeIf { it.loginProtocolLink.isNullOrEmpty() }?.let {
            it.loginProtocolLink =
                "https://m.mobility.example/mf/spa/u_biytpb/latest/MA2501037291106232281727577.html?activityCode=MA2501037291106232281727577&citycode=021&adcode=021"
        }
        return config
    }

    fun setConfig(config: UserModuleInitConfig?) {
        this.config = config
    }
}
