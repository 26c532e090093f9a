// Stands in for the tracking library (com.cytavel.hiubt): tracked events are kept in `events` and logged.
package com.cytavel.hiubt

import android.util.Log
import com.cytavel.hiubt.event.UbtEvent

object HiUbt {
    val events = ArrayList<UbtEvent>()

    fun getInstance(): HiUbt = this

    fun track(event: UbtEvent) {
        events.add(event)
        Log.d("HiUbt", event.toString())
    }
}

/** The same tracker under the name some pages call it by. */
object UbtTracker {
    fun getInstance(): HiUbt = HiUbt
}
