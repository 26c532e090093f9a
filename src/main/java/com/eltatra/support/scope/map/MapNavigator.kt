/*
 * Builds a geo: URI for the target and starts an ACTION_VIEW activity, showing a toast when
 * nothing can handle it.
 */
package com.eltatra.support.scope.map

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.amap.api.maps.model.LatLng

/**
 * Hands a target to the navigation app the user has installed.
 */
object MapNavigator {
    fun navigate(activity: Activity, target: LatLng, name: String?) {
        val at = "${target.latitude},${target.longitude}"
        // For 39.9999,116.2755 named 颐和园 this gives geo:39.9999,116.2755?q=39.9999,116.2755(颐和园)
        // with the name percent-encoded; a null name gives empty parentheses.
        val uri = Uri.parse("geo:$at?q=$at(${Uri.encode(name ?: "")})")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "未找到导航应用", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Alias of navigate.
     */
    fun startNavigation(activity: Activity, target: LatLng, name: String?) = navigate(activity, target, name)
}
