// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary): lays the activity's content under a coloured (by default
// transparent) status bar, sets its light or dark icons and fitsSystemWindows on the content's first child.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class ImmersionBar private constructor(private val activity: Activity) {
    private var colorRes = 0
    private var darkFont = false
    private var fits = false

    fun statusBarColor(@ColorRes color: Int) = apply { colorRes = color }

    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }

    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    @Suppress("DEPRECATION")
    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (colorRes != 0) ContextCompat.getColor(activity, colorRes) else Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Dark icons here come only from the platform's light-status-bar flag, unlike ImmersionBar
        // 2.x, which also uses MIUI's and Flyme's own calls for them.
        if (darkFont) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = fits
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)

        @JvmStatic
        fun getStatusBarHeight(activity: Activity): Int {
            val res = activity.resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id != 0) res.getDimensionPixelSize(id) else 0
        }
    }
}
