// Stands in for the foundation library's View extensions (com.cytavel.foundation.view.ext): visibility helpers.
package com.cytavel.foundation.view.ext

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.unHide() {
    visibility = View.VISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.appearShowView() {
    visibility = View.VISIBLE
}

fun View.appearHideView() {
    visibility = View.GONE
}

fun View.appearHideAnimView() {
    visibility = View.GONE
}
