// Stands in for the tab library's TabManager (com.cytavel.middleware.tablibrary.manager): modules register
// a page provider and the tab's look per position; the host reads them back.
package com.cytavel.middleware.tablibrary.manager

import androidx.fragment.app.Fragment
import com.cytavel.middleware.tablibrary.manager.model.TabInfo

object TabManager {
    private val tabs = HashMap<Int, Tab>()
    private val tabInfos = ArrayList<TabInfo>()

    fun getInstance(): TabManager = this

    fun obtainTab(position: Int): Tab = tabs.getOrPut(position) { Tab(position) }

    fun getTab(position: Int): Tab? = tabs[position]

    fun registerTabInfo(info: TabInfo) {
        tabInfos.removeAll { it.position == info.position }
        tabInfos.add(info)
    }

    fun getTabInfoList(): List<TabInfo> = tabInfos.sortedBy { it.position }

    fun interface PageProvider {
        fun createPage(): Fragment
    }

    class Tab(val position: Int) {
        private var provider: PageProvider? = null

        fun setPageProvider(provider: PageProvider) {
            this.provider = provider
        }

        fun createPage(): Fragment? = provider?.createPage()
    }
}
