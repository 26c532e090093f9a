package com.eltatra

import android.os.Looper
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.app.MainActivity
import com.eltatra.business.service.MapDataService
import com.eltatra.support.scope.service.ServiceRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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
