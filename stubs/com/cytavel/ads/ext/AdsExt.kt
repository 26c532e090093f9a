// Stands in for the ads library's extension getDp2px (com.cytavel.ads.ext): dp to px with the system density.
package com.cytavel.ads.ext

import android.content.res.Resources

fun getDp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
