// Stands in for the library class com.cytavel.f.a.a.b as its callers use it.
package com.cytavel.f.a.a

import android.view.View

object b {
    @JvmStatic
    fun c(view: View) {
        view.visibility = View.VISIBLE
    }
}
