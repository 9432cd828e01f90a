/*
 * Covers the points screens: the balance on the shop page, the points screen with its latest
 * entries and six-month chart, and the paged history in PointsDetailActivity with its explanation
 * dialog. ServiceSteps.buyer sets up a user whose purchases earn points, so the expected balance
 * and history length follow from the products bought.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.ServiceSteps
import testsupport.AppState
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.shop.MyPointsActivity
import com.valbenor.app.project.activity.shop.PointsDetailActivity
import com.valbenor.app.project.fragment.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Screens
import testsupport.ShopSteps
import testsupport.TestBackend

/** Points balance, last entries and six-month chart, the paged history, the explanation. */
@RunWith(RobolectricTestRunner::class)
class PointsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun pointsShowBalanceLastEntriesChartAndPagedHistory() {
        val phone = "13910000401"
        // 12 × 20 + 30 = 270 points, and 13 purchases give 13 history entries.
        ServiceSteps.buyer(phone, *IntArray(12) { 92 }, 90) // 20 points each, then 30

        val main = ShopSteps.mainOnPage(R.id.bottomNav2)
        val shop = ShopSteps.fragment(main, ShopFragment::class.java)
        assertEquals("270", shop.findViewById<TextView>(R.id.tvPoints).text.toString())
        Screens.click(shop.findViewById(R.id.rlPoints))
        val points = Screens.follow(main) as MyPointsActivity
        assertEquals("270", points.findViewById<TextView>(R.id.integralText).text.toString())
        val last = points.findViewById<RecyclerView>(R.id.pointsList)
        // The points screen lists only the latest three entries; its first row is the last
        // purchase, with its +30.
        Screens.until { ShopSteps.items(last).size == 3 }
        assertEquals(listOf("购买肠道菌群检测", "+30"),
            Screens.texts(ShopSteps.row(last, 0)).filter { it == "购买肠道菌群检测" || it.startsWith("+") })
        val chart = points.findViewById<LineChart>(R.id.pointsChart)
        Screens.until { chart.data != null }
        val months = chart.data.dataSets[0]
        assertEquals(6, months.entryCount)
        // Index 5 is the last of the six months and shows the full 270 balance.
        assertEquals(270f, months.getEntryForIndex(5).y)

        Screens.click(points.findViewById(R.id.pointsDetailButton))
        val detail = Screens.follow(points) as PointsDetailActivity
        val history = detail.findViewById<RecyclerView>(R.id.rvPoints)
        Screens.until { ShopSteps.items(history).size == 10 }
        val refresh = detail.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        Screens.until { refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        // History pages hold 10 entries: the first page gives 10, and load more adds the last 3,
        // making 13.
        Screens.until { ShopSteps.items(history).size == 13 }

        Screens.click(detail.findViewById(R.id.tvBarRight))
        val explanation = Screens.dialog(detail, "CoinsExplaintionDilalog")
        assertTrue(Screens.texts(explanation.requireView()).contains("消费可获得积分，积分可在商城使用。"))
    }

    @Test
    fun aFailedLoadMoreEndsAndIsAskedAgain() {
        // Eleven purchases give 11 entries, one past a full page.
        ServiceSteps.buyer("13910000402", *IntArray(11) { 92 })
        val detail = Screens.launch(PointsDetailActivity::class.java)
        val history = detail.findViewById<RecyclerView>(R.id.rvPoints)
        val refresh = detail.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        Screens.until { ShopSteps.items(history).size == 10 && refresh.state == RefreshState.None }
        // Only the next history request fails, so the first load more ends without rows and the
        // second one adds the 11th.
        TestBackend.server.failNext("mobile/user/getuserintegrals")
        refresh.autoLoadMore()
        Screens.until { refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        Screens.until { ShopSteps.items(history).size == 11 }
    }
}
