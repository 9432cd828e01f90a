/*
 * Drives the find page of the main screen under Robolectric. One test checks the page's tabs, its
 * hot-news list and the article an entry opens. The other checks that coming back to the page does
 * not make a tab load its list more than once. Each test starts from AppState.freshInstall and
 * ends with Screens.closeAll, so no screen or stored state carries over.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.AccountSteps
import testsupport.AppState
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.NewsDetailActivity
import com.valbenor.app.project.fragment.FindFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Screens
import testsupport.ShopSteps

/** News on MainActivity's page 3, FindFragment, then an article in NewsDetailActivity. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun findPageShowsTabsAndHotNewsAndOpensAnArticle() {
        val main = ShopSteps.mainOnPage(R.id.bottomNav3)
        // bottomNav3 is expected to land on page index 3 of the main screen's pages.
        assertEquals(3, ShopSteps.page(main))

        val find = ShopSteps.fragment(main, FindFragment::class.java)
        val tabs = find.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs and lists fill asynchronously, so each check first waits with Screens.until for the
        // expected count before reading texts.
        Screens.until { tabs.tabCount == 3 }
        assertEquals(listOf("健康资讯", "检测科普", "营养膳食"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })

        val hot = find.findViewById<RecyclerView>(R.id.rcyHotNews)
        Screens.until { hot.adapter!!.itemCount == 2 }
        // Blank texts are dropped so only the row titles are compared, in list order.
        assertEquals(listOf("肠道菌群与健康", "采样前需要注意什么"), Screens.texts(hot).filter { it.isNotBlank() })

        tabs.getTabAt(1)!!.select()
        val pages = find.findViewById<ViewPager>(R.id.viewPager)
        // The pager is laid out by hand so that it has child views; its first child is taken as
        // the list of the selected tab.
        ShopSteps.layOut(pages)
        val list = pages.getChildAt(0) as RecyclerView
        Screens.until { list.adapter!!.itemCount == 2 }
        Screens.click(ShopSteps.row(list, 1))

        val detail = Screens.follow(main) as NewsDetailActivity
        Screens.settle()
        val web = shadowOf(detail.findViewById<WebView>(R.id.webView))
        // The article is handed to the WebView as HTML data, so the check reads the data the
        // shadow WebView recorded for loadDataWithBaseURL.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("常见吸入性与食物过敏原"))
    }

    @Test
    fun aTabChosenAfterComingBackToTheFindPageFillsTheListOnce() {
        val main = AccountSteps.start(MainActivity::class.java)
        Screens.settle()
        Screens.click(main.get().findViewById<BottomNavigationView>(R.id.bnvNavigationBar).findViewById(R.id.bottomNav3))
        Screens.settle()
        // Two pause and resume cycles run before the observer is registered, so any loads they
        // start are not counted.
        repeat(2) { main.pause().resume(); Screens.settle() }

        val find = ShopSteps.fragment(main.get(), FindFragment::class.java)
        val list = find.findViewById<ViewPager>(R.id.viewPager).also { ShopSteps.layOut(it) }.getChildAt(0) as RecyclerView
        var fills = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { fills++ }
        })
        find.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.settle()
        // Exactly one onChanged is expected: selecting the tab fills the list once, and the
        // earlier resumes leave no extra fill behind.
        assertEquals(1, fills)
    }
}
