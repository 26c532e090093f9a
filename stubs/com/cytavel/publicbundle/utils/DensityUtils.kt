// Stands in for the public bundle's DensityUtils (com.cytavel.publicbundle.utils): dp to px.
package com.cytavel.publicbundle.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Float =
        dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density
}
