package com.cytavel.userbundle.utils

import com.cytavel.user.service.actions.model.UserModuleInitConfig

object UserModuleConfigHolder {
    private var config: UserModuleInitConfig? = null

    fun getConfig(): UserModuleInitConfig? {
        // Each read overwrites loginProtocolLink on the stored instance itself, replacing any
        // value the setter's caller supplied.
        config?.let {
            it.loginProtocolLink =
                "https://m.mobility.example/mf/spa/u_biytpb/latest/MA2501037291106232281727577.html?activityCode=MA2501037291106232281727577&citycode=021&adcode=021"
        }
        return config
    }

    fun setConfig(config: UserModuleInitConfig?) {
        this.config = config
    }
}
