/*
 * Checks under Robolectric that the shop page of MainActivity lists the single products from
 * TestBackend, that tapping one opens its introduction with sliced images and adds one product log
 * entry on the server, and that a recommend card opens the goods detail. Each test starts from
 * AppState.freshInstall, and Screens.closeAll destroys every screen it opened afterwards.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.AppState
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.shop.GoodsDetailActivity
import com.valbenor.app.project.activity.single_product.IntroductionProductActivity
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.fragment.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Screens
import testsupport.ShopSteps
import testsupport.TestBackend

/** Single products and goods cards on MainActivity's page 1, ShopFragment. */
@RunWith(RobolectricTestRunner::class)
class ProductsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun shopListsSingleProductsAndAProductShowsItsIntroductionAndIsLogged() {
        // The server's log count is taken before any navigation, so that only entries added by
        // this test are compared later on.
        val logged = TestBackend.server.productLogs().size
        val main = ShopSteps.mainOnPage(R.id.bottomNav2)
        assertEquals(1, ShopSteps.page(main))
        val products = ShopSteps.fragment(main, ShopFragment::class.java).findViewById<RecyclerView>(R.id.rvSingleProduct)
        // The list fills only after the backend's answer comes back through the main looper, so
        // the ids are read only once items appear.
        Screens.until { ShopSteps.items(products).isNotEmpty() }
        assertEquals(listOf(90, 91, 92), ShopSteps.items(products).map { (it as HomeSingleProducResponse).id })

        Screens.click(ShopSteps.row(products, 0))
        // follow launches the activity the tap started, and the cast fails if a different screen
        // was started.
        val intro = Screens.follow(main) as IntroductionProductActivity
        assertEquals("肠道菌群检测", intro.findViewById<TextView>(R.id.tvProductName).text.toString())
        assertEquals("金额：", intro.findViewById<TextView>(R.id.tvPriceLabel).text.toString())
        // the 750x4200 introduction image, cut into slices of at most 2000 px
        val slices = intro.findViewById<LinearLayout>(R.id.llIntroduction)
        // ShopSteps.awaitValue is given 3, the expected ImageView count: 4200 px in slices of at
        // most 2000 px gives 2000, 2000 and 200.
        ShopSteps.awaitValue(3, 10000) { (0 until slices.childCount).count { slices.getChildAt(it) is ImageView } }
        Screens.until { TestBackend.server.productLogs().size > logged }
        // drop(logged) keeps only this test's entries, and the first 20 characters of each are cut
        // off before comparing, so exactly one matching entry is required.
        assertEquals(listOf("- 肠道菌群检测 "), TestBackend.server.productLogs().drop(logged).map { it.substring(20) })
    }

    @Test
    fun recommendCardOpensTheGoodsDetail() {
        val main = ShopSteps.mainOnPage(R.id.bottomNav2)
        val recommend = ShopSteps.fragment(main, ShopFragment::class.java).findViewById<RecyclerView>(R.id.rvRecommend)
        Screens.click(ShopSteps.row(recommend, 0))
        val goods = Screens.follow(main) as GoodsDetailActivity
        assertEquals("商品详情", goods.findViewById<TextView>(R.id.titleText).text.toString())
    }
}
