// Stands in for the view kit's View extension (com.cytavel.viewkit.util).
package com.cytavel.viewkit.util

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
