/*
 * Inflates its bar layout into itself and wires the two buttons to caller lambdas through
 * configCallback.
 */
package com.eltatra.business.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.hello.rover.R

/**
 * Bar shown in route-building mode, with a close and a start button.
 */
class RoverMapNewLineViewGroup : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.rover_map_new_line_view, this, true)
    }

    /**
     * A missing id is skipped silently, and a second call replaces the listeners set earlier.
     */
    fun configCallback(onClose: () -> Unit, onStart: () -> Unit) {
        findViewById<View>(R.id.new_line_close)?.setOnClickListener { onClose() }
        findViewById<View>(R.id.new_line_start)?.setOnClickListener { onStart() }
    }
}
