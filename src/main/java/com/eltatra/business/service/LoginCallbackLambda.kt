/*
 * Turns a login response into a no-argument action: success records the new user in the service,
 * and failure reports the user info supplied at construction.
 */
package com.eltatra.business.service

import android.util.Log
import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.model.RoverUserInfo

internal class LoginCallbackLambda(
    private val response: HiResponse<RoverUserInfo>,
    private val service: MapDataService,
    private val callback: (RoverUserInfo?) -> Unit,
    private val userInfo: RoverUserInfo?
) : () -> Unit {
    override fun invoke() {
        if (response.isSuccess()) {
            service.updateUserInfo(response.data)
            Log.d("rover", "login guld = " + service.currentUserInfo()?.xinYuanData?.guid)
            // Reads the user back from the service after the update above, so the callback sees
            // the stored value.
            callback(service.currentUserInfo())
        } else {
            callback(userInfo)
        }
    }
}
