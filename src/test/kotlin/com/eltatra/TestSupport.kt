package com.eltatra

import android.os.Looper
import com.cytavel.networking.http.core.HiCall
import com.cytavel.networking.http.core.HiNetwork
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.app.MainActivity
import com.eltatra.business.repo.api.RoverApi
import com.eltatra.business.repo.model.api.RoverDingRequest
import com.eltatra.business.service.MapDataService
import com.eltatra.support.scope.service.ServiceRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** Runs the main looper until [condition] holds; the data service answers from another thread. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Lets posted and background work finish when there is nothing to wait for. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

val dataService get() = ServiceRegistry.queryDataService("USERRELATION_DATESERVICE") as MapDataService

/** Signs the local user in (or out) and waits until the service holds the user's info. */
fun signIn(signedIn: Boolean = true) {
    if (signedIn) {
        LocalAccountService.login()
        waitUntil { dataService.currentUserInfo() != null }
    } else {
        LocalAccountService.logout()
        settle(100)
    }
}

/** Starts the app from its launcher, as a user does. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Runs [block] and returns what the main thread threw uncaught in it: on a device, a crash. */
fun crashesDuring(block: () -> Unit): List<Throwable> {
    val thread = Thread.currentThread()
    val previous = thread.uncaughtExceptionHandler
    val got = ArrayList<Throwable>()
    thread.setUncaughtExceptionHandler { _, e -> got.add(e) }
    try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = previous
    }
    return got
}

/** Holds the point, collect and search requests in the server while [latch] is set and closed. */
class Gate(val api: RoverApi) : RoverApi by api {
    @Volatile var latch: CountDownLatch? = null

    override fun queryOperationPoint(guid: String, userMapId: String?) =
        HiCall { latch?.await(); api.queryOperationPoint(guid, userMapId).execute() }
    override fun roverDing(request: RoverDingRequest) = HiCall { latch?.await(); api.roverDing(request).execute() }
    override fun searchKeyWordList(keyWords: String, cityGuid: String, userMapId: String?) =
        HiCall { latch?.await(); api.searchKeyWordList(keyWords, cityGuid, userMapId).execute() }
    override fun searchPoints(keyWords: String, cityCode: String?, userMapId: String?, lat: Double?, lon: Double?) =
        HiCall { latch?.await(); api.searchPoints(keyWords, cityCode, userMapId, lat, lon).execute() }

    companion object {
        /** Puts a gate in front of the server the app calls. */
        fun install() = Gate(HiNetwork.create(RoverApi::class.java)).also { HiNetwork.register(RoverApi::class.java, it) }
    }
}
