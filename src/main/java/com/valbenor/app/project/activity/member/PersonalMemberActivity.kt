/*
 * Shows the membership screen for the member type passed in the intent. "GR" offers a swipeable
 * banner of cards, while the R.string.svip type shows one card. observeProducts loads all members
 * through PersonalMemberViewModel and filters them by type into products. It then fills the
 * banner, the two three-column rights grids and the price labels, and banner page changes refill
 * these from the new position. The purchase button opens ConfirmPersonalMemberOrderActivity with
 * the current banner card or with svipProduct.
 */
package com.valbenor.app.project.activity.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.SaveProductlogRequest
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.app.project.bean.response.Right
import com.valbenor.app.project.fragment.PersonalMemberViewModel
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import app.ui.setDebouncedClickListener
import kotlinx.android.synthetic.main.activity_personal_member.*

class PersonalMemberActivity : BaseAct() {

	// This is public because MemberBannerAdapter reads it by position for its label, and
	// observeProducts replaces it with a new filtered list instead of changing it in place.
	var products: MutableList<HomeSingleProducResponse> = mutableListOf()
	private var memberType = ""
	private val viewModel: PersonalMemberViewModel by lazy { ViewModelProvider(this).get(PersonalMemberViewModel::class.java) }
	// This is built with the list products holds when setupBanner first touches it, and the
	// banner's pages are replaced later through setDatas.
	private val bannerAdapter by lazy { MemberBannerAdapter(this, products) }
	private val innerProductAdapter by lazy { InnerProductAdapter(this) }
	private val outerProductAdapter by lazy { OuterProductAdapter(this) }

	companion object {
		/**
		 * These extra keys must match the ones initData reads, and data goes in as a Serializable
		 * extra.
		 */
		fun createIntent(context: Context, data: QueryIdentityResponse, type: String): Intent = Intent(context, PersonalMemberActivity::class.java)
			.putExtra("member_data", data)
			.putExtra("member_type", type)
	}


	override fun getLayoutId(): Int = R.layout.activity_personal_member

	override fun initData(savedInstanceState: Bundle?) {
		BarUtils.transparentStatusBar(this)
		BarUtils.setStatusBarLightMode(this, adjustable)

		// If the member_data extra is missing, this non-null cast throws.
		memberData = intent.getSerializableExtra("member_data") as QueryIdentityResponse
		setupBanner()

		// This is read before observeProducts is called because its callback filters products by
		// memberType, and a missing extra throws here.
		memberType = intent.getStringExtra("member_type")!!

		innerRecyclerView.layoutManager = GridLayoutManager(this, 3)
		innerRecyclerView.adapter = innerProductAdapter

		outerRecyclerView.layoutManager = GridLayoutManager(this, 3)
		outerRecyclerView.adapter = outerProductAdapter

		observeProducts()

		// A type other than "GR" and R.string.svip leaves both card layouts' visibility unchanged
		// and logs nothing.
		when (memberType) {
			"GR" -> {
				rlGRMember.visibility = View.VISIBLE
				rlSVIPMember.visibility = View.GONE
				saveProductLog("", "GR")
			}

			getString(R.string.svip) -> {
				rlGRMember.visibility = View.GONE
				rlSVIPMember.visibility = View.VISIBLE
				ivMemberLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_left)
				ivMemberRightBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_right)
				ivSVIPLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_left)
				ivSVIPRightBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_right)
				cvSVIP.setBackgroundResource(R.drawable.vipcard_svip)
				val productName = getString(R.string.svip)
				saveProductLog("", productName)
			}
		}
	}

	// This is set only when a loaded product's name contains R.string.svip in svip mode, and it
	// stays null if loading fails or nothing matches; the purchase button checks for that null.
	private var svipProduct: HomeSingleProducResponse? = null
	private fun observeProducts() {
		showLoading()
		// The loading indicator is dismissed on each delivered result, whether it succeeded or
		// failed.
		viewModel.loadMembers().observe(this) { result ->
			dismissLoading()
			result.onSuccess { data ->
				(data as MutableList<HomeSingleProducResponse>).let {
					if (memberType == "GR") {
						// Only the silver, gold and platinum cards belong to the personal membership
						products = it.filter { prod -> prod.productName == getString(R.string.yinka) || prod.productName == getString(R.string.jinka) || prod.productName == getString(R.string.bojin) } as MutableList<HomeSingleProducResponse>
					} else if (memberType == getString(R.string.svip)) {
						products = it.filter { prod -> prod.productName == getString(R.string.svip) } as MutableList<HomeSingleProducResponse>
					}
					// An empty filtered list leaves the screen without cards, grids or prices.
					if (products.isEmpty()) return@observe
					// In GR mode each pass repeats the same work from the first product, so the
					// banner opens showing products[0]. In svip mode the last product whose name
					// contains R.string.svip ends up in svipProduct, while the grids and labels
					// come from the first product.
					products.forEach { product ->
						if (memberType == "GR") {
							(vpMemberType as Banner<HomeSingleProducResponse, *>).setDatas(products)
							// A product without rights (null) empties the grids.
							innerProductAdapter.setList(products[0].rights?.filter { it.insideOrOutside == "0" } as MutableList<Right>?)
							outerProductAdapter.setList(products[0].rights?.filter { it.insideOrOutside == "1" } as MutableList<Right>?)
							tvYinkaHand.text = products[0].handsel ?: "0"
							tvPriceYR.text = products[0].salePrice ?: "0"
							products[0].productName?.let { returnCardBg(it) }
						} else if (product.productName?.contains(getString(R.string.svip)) == true && memberType == getString(R.string.svip)) {
							svipProduct = product
							innerProductAdapter.setList(products[0].rights?.filter { it.insideOrOutside == "0" } as MutableList<Right>?)
							outerProductAdapter.setList(products[0].rights?.filter { it.insideOrOutside == "1" } as MutableList<Right>?)
							tvYinkaHand.text = products[0].handsel ?: "0"
							tvPriceYR.text = products[0].salePrice ?: "0"
							// For example, 6 rights give "尊享专属6项权益".
							tvSeniorRights.text = "尊享专属" + (products[0].rights?.size ?: 0) + "项权益"
						}
					}
				}
			}.onFailure {
				ToastUtils.showShort(it.message)
			}
		}
	}

	// The gallery effect and the adapter are attached before any data exists, and observeProducts
	// supplies the pages later with setDatas.
	private fun setupBanner() {
		vpMemberType.addBannerLifecycleObserver(this)
			.setIndicator(CircleIndicator(this))
			.setBannerGalleryEffect(50, 50, 10, 0.8f)
			.setAdapter(bannerAdapter)
		vpMemberType.addOnPageChangeListener(object : OnPageChangeListener {
			// This runs on every scroll step, so the grids and labels follow the reported page
			// while the user drags. Position indexes products directly, so it must lie within that
			// list's range.
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
				innerProductAdapter.setList(products[position].rights?.filter { it.insideOrOutside == "0" } as MutableList<Right>?)
				outerProductAdapter.setList(products[position].rights?.filter { it.insideOrOutside == "1" } as MutableList<Right>?)
				tvYinkaHand.text = products[position].handsel ?: "0"
				tvPriceYR.text = products[position].salePrice ?: "0"
				products[position].productName?.let { returnCardBg(it) }
			}

			// The refresh repeats once a page settles, so the final card's rights, handsel, price
			// and background stay shown.
			override fun onPageSelected(position: Int) {
				innerProductAdapter.setList(products[position].rights?.filter { it.insideOrOutside == "0" } as MutableList<Right>?)
				outerProductAdapter.setList(products[position].rights?.filter { it.insideOrOutside == "1" } as MutableList<Right>?)
				tvYinkaHand.text = products[position].handsel ?: "0"
				tvPriceYR.text = products[position].salePrice ?: "0"
				products[position].productName?.let { returnCardBg(it) }
			}

			override fun onPageScrollStateChanged(state: Int) {
			}
		})
	}

	override fun initListener() {
	}

	private var memberData: QueryIdentityResponse? = null
	override fun initViews() {
		ivBack.setDebouncedClickListener { finish() }

		tvPurchase.setDebouncedClickListener {
			when (memberType) {
				"GR" -> {
					// The banner's current page, mapped from its looping position to the card's own.
					val product = bannerAdapter.getRealData(vpMemberType.currentItem)
					startActivity(ConfirmPersonalMemberOrderActivity.createIntent(this, product))
				}

				getString(R.string.svip) -> {
					// The svip product is known only after observeProducts succeeds with a match,
					// so an early or failed load shows a toast instead.
					if (svipProduct == null) {
						ToastUtils.showShort("获取该产品信息出错了")
						return@setDebouncedClickListener
					}
					startActivity(ConfirmPersonalMemberOrderActivity.createIntent(this, svipProduct!!))
				}
			}
		}
	}


	// The log request is sent, and its result goes to onProductLogSaved while this activity's
	// lifecycle is active.
	private fun saveProductLog(orderId: String, productId: String) {
		val request = SaveProductlogRequest(orderId, productId)
		viewModel.saveProductLog(request).observe(this, ::onProductLogSaved)
	}

	private fun onProductLogSaved(result: Result<Any?>) {

	}

	// Picks the card background and the four title border images from the product name. A name
	// other than R.string.yinka, R.string.jinka or R.string.bojin leaves them unchanged, and the
	// member and SVIP border pairs always switch together.
	private fun returnCardBg(productName: String) {
		if (productName == getString(R.string.yinka)) {
			rlGRMember.setBackgroundResource(R.drawable.bg_member_sliver)
			ivMemberLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_sliver_left)
			ivMemberRightBorder.setBackgroundResource(R.drawable.icon_membertitle_sliver_right)
			ivSVIPLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_sliver_left)
			ivSVIPRightBorder.setBackgroundResource(R.drawable.icon_membertitle_sliver_right)
		} else if (productName == getString(R.string.jinka)) {
			rlGRMember.setBackgroundResource(R.drawable.bg_member_golden)
			ivMemberLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_left)
			ivMemberRightBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_right)
			ivSVIPLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_left)
			ivSVIPRightBorder.setBackgroundResource(R.drawable.icon_membertitle_golden_right)
		} else if (productName == getString(R.string.bojin)) {
			rlGRMember.setBackgroundResource(R.drawable.bg_member_baijin)
			ivMemberLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_baijin_left)
			ivMemberRightBorder.setBackgroundResource(R.drawable.icon_membertitle_baijin_right)
			ivSVIPLeftBorder.setBackgroundResource(R.drawable.icon_membertitle_baijin_left)
			ivSVIPRightBorder.setBackgroundResource(R.drawable.icon_membertitle_baijin_right)
		}
	}

}
