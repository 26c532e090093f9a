package com.eltatra.support.scope.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.gyf.barlibrary.ImmersionBar
import com.hello.rover.R

/**
 * Base of the rover pages: shows the layout named by getLayoutResId and sets up the status bar.
 */
abstract class RoverBaseActivity : FragmentActivity() {

    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
    }

    companion object {
        /**
         * Transparent status bar with dark font from API 23; older versions get only fitsSystemWindows.
         * Failures are logged and ignored.
         */
        fun initActivity(activity: Activity, fitSystem: Boolean) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ImmersionBar.with(activity)
                        .statusBarColor(R.color.color_transparent)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(fitSystem).init()
                } else {
                    ImmersionBar.with(activity).fitsSystemWindows(fitSystem).init()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
