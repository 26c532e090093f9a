// Stand-in for SmartRefreshLayout's classic footer (com.scwang.smartrefresh.layout.footer): the line of text shown
// under the content while more is loading.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

open class ClassicsFooter @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        text = "加载中…"
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }
}
