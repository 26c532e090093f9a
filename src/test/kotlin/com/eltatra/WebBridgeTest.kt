/*
 * Checks the web page activity and the RoverDefault methods its JavaScript bridge offers. openWeb
 * starts the page from the intent another activity recorded. call invokes a bridge method with a
 * callback id, then reads the answer back out of the last JavaScript the WebView was asked to run
 * and parses it as JSON.
 */
package com.eltatra

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.business.album.activity.RoverWebActivity
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val url = "https://m.example.com/rover/page.html"

    private fun openWeb(from: Activity): RoverWebActivity {
        RoverWebActivity.start(from, url)
        val page = Robolectric.buildActivity(RoverWebActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        settle()
        return page
    }

    /** Calls RoverDefault.[method] as the page does; gives the callback's value, or null when none came. */
    private fun RoverWebActivity.call(method: String, model: String = "{}"): Any? {
        val fragment = getWebFragment()!!
        fragment.bridge.call("RoverDefault", method, model, "cb-$method")
        settle()
        val js = shadowOf(fragment.webView).lastEvaluatedJavascript ?: return null
        // The last script may come from an earlier call, so a script without this method's
        // callback id means this method sent no answer.
        if (!js.contains("'cb-$method'")) return null
        // For a script ending in 'cb-getUserId', {"userId":"u1001"}), this leaves the object text,
        // which nextValue turns into a JSONObject; a quoted value, such as the one
        // getFrontCityData sends, comes back as a String.
        return JSONTokener(js.substringAfter("'cb-$method', ").removeSuffix(")")).nextValue()
    }

    @Test
    fun webPageShowsTheUrlWithoutTopBar() {
        val fragment = openWeb(startApp()).getWebFragment()!!
        assertEquals(url, shadowOf(fragment.webView).lastLoadedUrl)
        assertTrue(fragment.webView!!.isShown)
        // The first child of the fragment's view is expected to be hidden.
        assertEquals(View.GONE, (fragment.requireView() as ViewGroup).getChildAt(0).visibility)
    }

    @Test
    fun bridgeAnswersEveryRoverDefaultMethod() {
        signIn(true)
        val main = startApp()
        val tabs = ArrayList<View>()
        // The 首页 tab is found by its text and tapped before the page opens; single() fails if no
        // view, or more than one, carries that text.
        main.window.decorView.findViewsWithText(tabs, "首页", View.FIND_VIEWS_WITH_TEXT)
        tabs.single().performClick()
        settle()
        val web = openWeb(main)

        assertEquals("m-u1001", (web.call("getMyMapInfo") as JSONObject).getJSONObject("mapInfo").getString("mapId"))
        assertEquals("u1001", (web.call("getUserId") as JSONObject).getString("userId"))
        assertEquals("token-u1001", (web.call("getUserToken") as JSONObject).getString("token"))
        val res = web.resources
        val statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
        assertTrue(statusBar > 0)
        assertEquals(statusBar, (web.call("getStatusBar") as JSONObject).getInt("height"))
        // 55 dp converted to pixels at the system density and rounded.
        assertEquals((55 * Resources.getSystem().displayMetrics.density).roundToInt(),
            (web.call("getTabbarHeight") as JSONObject).getInt("height"))
        assertEquals("110100", (web.call("getCurrentCityInfo") as JSONObject).getString("cityCode"))
        val location = web.call("getUserLocation") as JSONObject
        assertEquals(39.9087, location.getDouble("latitude"), 1e-9)
        assertEquals(116.3975, location.getDouble("longitude"), 1e-9)
        val cities = JSONArray(web.call("getFrontCityData") as String).getJSONObject(0)
        assertEquals("热门", cities.getString("name"))
        assertEquals("北京", cities.getJSONArray("data").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"))

        // The answer is a start of the map detail activity, recorded on the main activity, with
        // the given map id and from set to topic.
        web.call("jumpToAppMap", """{"mapId":"m-110100-1"}""")
        val detail = shadowOf(main).nextStartedActivity
        assertEquals("com.eltatra.map.detail", detail.action)
        assertEquals("m-110100-1", detail.getStringExtra("mapID"))
        assertEquals("topic", detail.getStringExtra("from"))

        assertFalse(web.isFinishing)
        web.call("goBack")
        assertTrue(web.isFinishing)
    }

    @Test
    fun signedOutBridgeGivesNoUserAndMyMapAsksForLogin() {
        signIn(false)
        val web = openWeb(startApp())
        assertFalse((web.call("getUserId") as JSONObject).has("userId"))
        assertFalse((web.call("getUserToken") as JSONObject).has("token"))
        // While signed out, getMyMapInfo sends no callback and starts a login instead.
        assertNull(web.call("getMyMapInfo"))
        assertTrue(LocalAccountService.isLogin())
    }
}
