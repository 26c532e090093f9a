// Stand-in for SmartRefreshLayout's layout interface (com.scwang.smartrefresh.layout.api.RefreshLayout), the
// type its listeners receive.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishLoadMore(): RefreshLayout
}
