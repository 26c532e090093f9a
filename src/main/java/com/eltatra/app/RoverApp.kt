/*
 * At process start, initialises the map config and installs the backend. It then registers the
 * account service, the map data service under the key the map pages query, and the default hybrid
 * service. Because this runs in Application.onCreate, these services are registered before any
 * activity starts.
 */
package com.eltatra.app

import android.app.Application
import com.carkey.hybrid.HybridManager
import com.cytavel.platform.service.account.AccountService
import com.cytavel.platform.service.account.LocalAccountService
import com.cytavel.router.ServiceRouter
import com.eltatra.backend.RoverBackend
import com.eltatra.business.album.hybrid.HybridRoverDefaultService
import com.eltatra.business.service.MapDataService
import com.eltatra.support.scope.MapConfigManager
import com.eltatra.support.scope.service.ServiceRegistry

/**
 * The host app's part: registers the services that the map module looks up.
 */
class RoverApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MapConfigManager.getInstance().init(this)
        RoverBackend.install()
        ServiceRouter.register(AccountService::class.java, LocalAccountService)
        ServiceRegistry.register("USERRELATION_DATESERVICE", MapDataService())
        HybridManager.register(HybridRoverDefaultService())
    }
}
