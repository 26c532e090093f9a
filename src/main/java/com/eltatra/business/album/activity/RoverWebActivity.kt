package com.eltatra.business.album.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.hello.rover.R
import com.cytavel.bundlelibrary.web.WebFragment
import com.eltatra.support.scope.activity.RoverBaseActivity
import java.lang.ref.WeakReference

/**
 * 承载 WebFragment，展示 intent 中传入的 url（隐藏顶栏）。
 */
class RoverWebActivity : RoverBaseActivity() {

    private var webFragment: WebFragment? = null

    /** The page this one replaced in activityRef, put back when this one is destroyed. */
    private var replacedRef: WeakReference<Activity>? = null

    override fun getLayoutResId(): Int {
        return R.layout.rover_web_activity
    }

    fun setWebFragment(webFragment: WebFragment?) {
        this.webFragment = webFragment
    }

    fun getWebFragment(): WebFragment? {
        return webFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(this, false)
        // Null when launched without the "url" extra, as start() always supplies it; forwarded to
        // the fragment unchanged.
        val url = intent.getStringExtra("url")
        val bundle = Bundle().apply {
            putString("url", url)
            putInt("style", WebFragment.STYLE_TOPBAR_GONE)
        }
        webFragment = WebFragment.newInstance(bundle)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.rover_web_root, webFragment!!)
        transaction.commit()
        // Stored weakly in the companion so other code can reach this page without keeping it
        // alive; each onCreate replaces the previous reference.
        replacedRef = activityRef
        activityRef = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Handed back to the page this one replaced while that page is still open, else cleared,
        // so getActivityRef never returns a destroyed page; a reference to another page is left.
        if (activityRef?.get() === this) activityRef = replacedRef?.takeIf { it.get()?.isDestroyed == false }
    }

    companion object Launcher {
        private var activityRef: WeakReference<Activity>? = null

        fun getActivityRef(): WeakReference<Activity>? {
            return activityRef
        }

        fun setActivityRef(ref: WeakReference<Activity>?) {
            activityRef = ref
        }

        fun start(activity: Activity, url: String) {
            val intent = Intent(activity, RoverWebActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }
}
