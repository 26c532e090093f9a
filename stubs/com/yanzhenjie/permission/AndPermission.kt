// Stand-in for AndPermission (com.yanzhenjie.permission) with the member names as the callers write them: checks
// ask the platform; a request goes through a small invisible fragment added to the caller fragment and ends in one
// of the two callbacks with the permissions.
package com.yanzhenjie.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object AndPermission {
    @JvmStatic
    fun b(fragment: Fragment, permission: String) = b(fragment.requireContext(), permission)

    @JvmStatic
    fun b(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun a(fragment: Fragment, permission: String) = !fragment.shouldShowRequestPermissionRationale(permission)

    @JvmStatic
    fun a(fragment: Fragment) = Options(fragment)

    class Options internal constructor(private val fragment: Fragment) {
        private var permissions = arrayOf<String>()
        private var granted: (List<String>) -> Unit = {}
        private var denied: (List<String>) -> Unit = {}

        fun a() = this

        fun a(vararg permission: String) = apply { permissions = arrayOf(*permission) }

        fun a(callback: (List<String>) -> Unit) = apply { granted = callback }

        fun b(callback: (List<String>) -> Unit) = apply { denied = callback }

        fun s_() {
            if (permissions.all { b(fragment, it) }) {
                granted(permissions.toList())
                return
            }
            val request = RequestFragment()
            request.onResult = { results ->
                val refused = permissions.filterIndexed { i, _ -> results.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
                if (refused.isEmpty()) granted(permissions.toList()) else denied(refused)
            }
            // The request runs through this child fragment; AndPermission itself asks from a
            // transparent activity of its own, so nothing is added to the caller's fragment
            // manager there.
            fragment.childFragmentManager.beginTransaction().add(request, "and_permission").commitNow()
            @Suppress("DEPRECATION")
            request.requestPermissions(permissions, 1)
        }
    }

    class RequestFragment : Fragment() {
        internal var onResult: ((IntArray) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult?.invoke(grantResults)
        }
    }
}
