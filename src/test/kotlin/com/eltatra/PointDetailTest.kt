/*
 * Drives the point detail page under Robolectric: each test opens it for a PointItem through open,
 * then checks its banner, texts, collect broadcasts, toasts, dialogs and the activities it starts.
 * Each asynchronous step is followed by a frames call on the condition the next assertions need.
 * Sign-in comes from signIn, held requests from Gate and failing ones from RoverBackend.offline,
 * and each is set before the page acts.
 */
package com.eltatra

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.magiccube.widget.banner.Banner
import com.cytavel.platform.service.account.LocalAccountService
import com.eltatra.DetailKit.broadcasts
import com.eltatra.DetailKit.frames
import com.eltatra.DetailKit.tapView
import com.eltatra.backend.RoverBackend
import com.eltatra.business.map.RoverPointDetailActivity
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.hello.rover.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class PointDetailTest {
    /**
     * Calls RoverPointDetailActivity.start as the app does, then builds the page from the intent
     * that call recorded on the main activity's shadow, so the page gets exactly the extras start
     * put in; setup takes it to resumed.
     */
    private fun open(item: PointItem) = startApp().let { main ->
        RoverPointDetailActivity.start(main, item)
        Robolectric.buildActivity(RoverPointDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun banner(a: Activity) = a.findViewById<Banner>(R.id.banner_view).pages

    @Test
    fun pointPageShowsBannerCollectsAfterLoginNavigatesAndGoesBack() {
        // A sign-out before the user's info arrives leaves no user behind.
        LocalAccountService.login()
        // signIn(false) logs out and settles for 100 ms without waiting for the login's user info.
        signIn(false)
        assertNull(dataService.currentUserInfo())
        val c = open(PointItem().apply { guid = "p-110100-1"; name = "故宫博物院" })
        val a = c.get()
        frames({ banner(a).isNotEmpty() }, 5000)
        assertEquals(3, banner(a).size)
        assertEquals("故宫博物院 北京市东城区景山前街4号 收藏",
            listOf(R.id.point_detail_title, R.id.point_detail_address, R.id.point_detail_collect_text).joinToString(" ") { text(a, it) })
        // Taken before the taps; the same list then grows with entries made of ping or unping and
        // the guid.
        val sent = broadcasts()
        // While signed out, the collect tap must start a login; the test then waits until the data
        // service holds the user's info.
        tapView(a.findViewById(R.id.point_detail_collect))
        assertTrue(LocalAccountService.isLogin())
        waitUntil { dataService.currentUserInfo() != null }
        // The collected text is expected only after this pause and resume.
        c.pause().resume()
        frames({ text(a, R.id.point_detail_collect_text) == "已收藏" }, 5000)
        assertEquals("已收藏", text(a, R.id.point_detail_collect_text))
        // The second tap uncollects: an unping entry, the text back to 收藏 and a 取消成功 toast. The
        // third tap collects again, so the list reads unping then ping.
        tapView(a.findViewById(R.id.point_detail_collect))
        frames({ sent.size == 1 })
        assertEquals("收藏", text(a, R.id.point_detail_collect_text))
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast())
        tapView(a.findViewById(R.id.point_detail_collect))
        frames({ sent.size == 2 })
        assertEquals(listOf("unping p-110100-1", "ping p-110100-1"), sent)
        assertEquals("已收藏", text(a, R.id.point_detail_collect_text))
        // The prompt shown after collecting opens the signed-in user's map, m-u1001, with from set
        // to my.
        tapView(ShadowDialog.getLatestDialog().findViewById(R.id.collect_prompt_confirm))
        val mine = shadowOf(a).nextStartedActivity
        assertEquals("m-u1001 my", mine.getStringExtra("mapID") + " " + mine.getStringExtra("from"))
        tapView(a.findViewById(R.id.point_detail_navigate))
        assertEquals("geo:39.9163,116.3972?q=39.9163,116.3972(故宫博物院)", Uri.decode(shadowOf(a).nextStartedActivity.dataString))
        tapView(a.findViewById(R.id.point_back_icon))
        assertTrue(a.isFinishing)
    }

    @Test
    fun unknownPointShowsDefaultBannerAndItsOwnFieldsAlsoWhenRecreated() {
        signIn(false)
        val c = open(PointItem().apply {
            guid = "p-000000-1"
            operationPoint = OperationPoint().apply { title = "自带地点"; address = "自带地址" }
        })
        // The sequence is lazy, so recreate runs only when the second element is taken, after the
        // assertions on the first page.
        for (a in sequenceOf({ c.get() }, { c.recreate().get() }).map { it() }) {
            frames({ banner(a).isNotEmpty() }, 5000)
            assertEquals(1, banner(a).size)
            assertEquals(R.mipmap.rover_postion_detail_default_bg, shadowOf((banner(a)[0] as ImageView).drawable).createdFromResId)
            assertEquals("自带地点 自带地址", text(a, R.id.point_detail_title) + " " + text(a, R.id.point_detail_address))
        }
        assertEquals(1, c.get().supportFragmentManager.fragments.size)
    }

    @Test
    fun answersAfterThePageClosedShowNothingButTheCollectIsStillSent() {
        signIn(true)
        val gate = Gate.install()
        val sent = broadcasts()
        assertEquals(emptyList<Throwable>(), crashesDuring {
            // The first page's point query is held until that page is destroyed and then released
            // into it; crashesDuring gathers whatever the main thread throws uncaught meanwhile.
            gate.latch = CountDownLatch(1)
            val first = open(PointItem().apply { guid = "p-110100-1" })
            frames(ms = 300)
            first.pause().stop().destroy()
            gate.latch!!.countDown()
            frames(ms = 300)
            gate.latch = null
            val c = open(PointItem().apply { guid = "p-110100-2" })
            frames({ banner(c.get()).size == 3 }, 5000)
            // The collect request is held past the destroy; once it is released, its ping must
            // still be broadcast and no dialog may be shown.
            gate.latch = CountDownLatch(1)
            tapView(c.get().findViewById(R.id.point_detail_collect))
            c.pause().stop().destroy()
            gate.latch!!.countDown()
            frames({ sent.isNotEmpty() }, 5000)
        })
        assertEquals(listOf("ping p-110100-2"), sent)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun failingCollectKeepsStateAndSendsNothing() {
        signIn(true)
        val a = open(PointItem().apply { guid = "p-110100-2" }).get()
        frames({ banner(a).size == 3 }, 5000)
        val sent = broadcasts()
        // Set only after the banner loaded, so the load succeeds and only the collect tap meets
        // the failing backend.
        RoverBackend.offline = true
        tapView(a.findViewById(R.id.point_detail_collect))
        frames(ms = 500)
        assertEquals("收藏", text(a, R.id.point_detail_collect_text))
        assertEquals(emptyList<String>(), sent)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
