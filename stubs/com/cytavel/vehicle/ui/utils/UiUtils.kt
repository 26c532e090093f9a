// Stands in for the vehicle UI utils (com.cytavel.vehicle.ui.utils): dp to px with the system density.
package com.cytavel.vehicle.ui.utils

import android.content.res.Resources

private fun toPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Int): Int = toPx(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = toPx(dp)
}

object SizeUtils {
    @JvmStatic
    fun dp2px(dp: Int): Int = toPx(dp)
}

object h {
    @JvmStatic
    fun a(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
