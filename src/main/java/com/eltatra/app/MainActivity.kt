/*
 * Builds a tab host. onCreate registers the home tab's page provider and its selected and
 * unselected styles in the shared TabManager, then lets the map fragment register its own tab
 * through HomeTabRegisterService. Next it builds a page container and a bar with one equal-width
 * text tab per registered TabInfo, and selects the "map" tab. select creates each tab's page
 * through the manager the first time it is chosen and caches it, hides the other pages, and
 * restyles every tab view. Registration must come before the bar is built, because the bar reads
 * the tab list only once.
 */
package com.eltatra.app

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cytavel.middleware.tablibrary.manager.TabManager
import com.cytavel.middleware.tablibrary.manager.model.TabInfo
import com.cytavel.middleware.tablibrary.manager.model.TabItemStyle
import com.cytavel.routerprotocol.service.homepage.HomeTabRegisterService
import com.eltatra.business.album.fragment.RoverHomeFragment
import com.eltatra.business.fragment.RoverTabMapFragment
import com.hello.rover.R

/**
 * Launcher: registers the tabs as the host app does and shows the page of the chosen tab.
 */
class MainActivity : FragmentActivity() {
    /**
     * Pages created so far, keyed by tab position; a cached page is only shown again, never
     * rebuilt.
     */
    private val pages = HashMap<Int, Fragment>()
    private val tabViews = HashMap<Int, TextView>()
    /**
     * Id of the generated container that pages are added into; it must be set before the first
     * select.
     */
    private var containerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = TabManager.getInstance()
        manager.obtainTab(0).setPageProvider { RoverHomeFragment() }
        manager.registerTabInfo(TabInfo().apply {
            position = 0
            tag = "home"
            tabUnselected = TabItemStyle().apply { tintColor = getColor(R.color.mine_tab_unselect_color); text = "首页"; textSize = 10 }
            tabSelected = TabItemStyle().apply { tintColor = getColor(R.color.mine_tab_select_color); text = "首页"; textSize = 10 }
        })
        val mapTab: HomeTabRegisterService = RoverTabMapFragment()
        mapTab.registerTabBasicInfo(this)
        mapTab.registerPageTab(this)

        // generateViewId gives the container a unique id, which the fragment transaction needs to
        // find it.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        containerId = container.id
        val bar = LinearLayout(this)
        for (info in manager.getTabInfoList()) {
            val tabView = TextView(this).apply {
                gravity = Gravity.CENTER
                setOnClickListener { select(info.position) }
            }
            tabViews[info.position] = tabView
            // A width of 0 with weight 1 splits the bar equally; for example, two tabs take half
            // each.
            bar.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bar)
        })
        // Starts on the tab tagged "map", falling back to position 0 when no such tab is
        // registered.
        select(manager.getTabInfoList().firstOrNull { it.tag == "map" }?.position ?: 0)
    }

    private fun select(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every cached page first, so after the commit only the chosen page is visible.
        pages.values.forEach { transaction.hide(it) }
        val page = pages[position]
        if (page != null) {
            transaction.show(page)
        } else {
            // With no page yet, the tab builds one; if the tab or its page is null, nothing is
            // added and the container stays empty.
            TabManager.getInstance().getTab(position)?.createPage()?.let {
                pages[position] = it
                transaction.add(containerId, it)
            }
        }
        // commitNow runs synchronously, so the page is attached before the tab styles change.
        transaction.commitNow()
        for (info in TabManager.getInstance().getTabInfoList()) {
            val style = if (info.position == position) info.tabSelected else info.tabUnselected
            tabViews[info.position]?.apply {
                text = style.text
                textSize = style.textSize.toFloat()
                setTextColor(style.tintColor)
                // imageRes goes in the top slot, so the icon sits above the text; 0 means no
                // drawable.
                setCompoundDrawablesWithIntrinsicBounds(0, style.imageRes, 0, 0)
            }
        }
    }
}
