// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): a FrameLayout whose first child is the
// content. Load more starts when the content, scrolled to its end (it cannot scroll further down), is scrolled or
// dragged up; the footer shows until finishLoadMore(). Pull-to-refresh is not drawn.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var content: View? = null
    private var footer: ClassicsFooter? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableLoadMore = true
    private var enableRefresh = true
    private var loading = false
    private var downY = 0f

    fun setEnableLoadMore(enable: Boolean): RefreshLayout = apply { enableLoadMore = enable }

    /**
     * The flag is only stored, since this stub never refreshes, unlike the library, where
     * pull-down refresh is on by default.
     */
    fun setEnableRefresh(enable: Boolean): RefreshLayout = apply { enableRefresh = enable }

    /**
     * Here the listener leaves load more as it is, unlike the library, where setting a listener
     * also switches load more on unless it was set by hand.
     */
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout = apply { loadMoreListener = listener }

    fun setRefreshFooter(footer: ClassicsFooter): RefreshLayout = apply {
        this.footer?.let { removeView(it) }
        this.footer = footer
        footer.visibility = if (loading) View.VISIBLE else View.GONE
        addView(footer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    override fun finishLoadMore(): RefreshLayout = apply {
        loading = false
        footer?.visibility = View.GONE
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (content == null && child !is ClassicsFooter) {
            content = child
            child.setOnScrollChangeListener { _, _, _, _, _ -> tryLoadMore() }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP ->
                if (downY - ev.y > ViewConfiguration.get(context).scaledTouchSlop && tryLoadMore()) downY = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun tryLoadMore(): Boolean {
        val contentView = content ?: return false
        val listener = loadMoreListener ?: return false
        if (!enableLoadMore || loading || contentView.canScrollVertically(1)) return false
        loading = true
        footer?.visibility = View.VISIBLE
        listener.onLoadMore(this)
        return true
    }
}
