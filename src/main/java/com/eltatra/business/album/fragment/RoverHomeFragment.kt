package com.eltatra.business.album.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.hello.rover.R
import com.cytavel.bundlelibrary.web.WebFragment
import java.lang.ref.WeakReference

/**
 * The home tab: the album web page (R.string.rover_home_url) in a WebFragment without top bar.
 */
class RoverHomeFragment : Fragment(R.layout.rover_home_fragment) {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept weakly so the web page's calls can start pages from this activity.
        activityRef = WeakReference(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment manager brings the web fragment back itself.
        if (savedInstanceState == null) {
            val bundle = Bundle().apply {
                putString("url", getString(R.string.rover_home_url))
                putInt("style", WebFragment.STYLE_TOPBAR_GONE)
            }
            childFragmentManager.beginTransaction().add(R.id.rover_home_root, WebFragment.newInstance(bundle)).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activityRef = null
    }

    companion object {
        private var activityRef: WeakReference<Activity>? = null

        fun getActivityRef(): WeakReference<Activity>? {
            return activityRef
        }
    }
}
