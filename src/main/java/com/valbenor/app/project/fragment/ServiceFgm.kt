/*
 * Hosts a service screen whose tabs depend on the logged-in user's teamType. refreshData clears
 * and refills the shared titles and fragments lists and installs a new pager adapter.
 * initTabIndicator then builds a MagicIndicator navigator that reads titles, so both lists must
 * stay index-aligned. Refreshes come from initViews, pull-to-refresh and onResume, and each one
 * also sets the header image.
 */
package com.valbenor.app.project.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.MyHistoryActivity
import com.valbenor.app.project.adapter.FragmentAdapter
import com.valbenor.base.BaseFgm
import com.valbenor.base.widget.NoScrollViewPager
import com.blankj.utilcode.util.ThreadUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.setDebouncedClickListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import app.integration.UserManager
import app.integration.ViewUtils
import util.loadImage

class ServiceFgm : BaseFgm() {

    /**
     * Tab labels, index-aligned with fragments. The navigator adapter reads this list for its tab
     * count and tab text.
     */
    private val titles = ArrayList<String>()
    private var pagerAdapter: FragmentPagerAdapter? = null
    
    /**
     * Lazy, so each fragment is created once and the same instance is reused every time the pager
     * is rebuilt.
     */
    private val memberFragment by lazy { 
        MemberAppointmentServiceFragment()
    }
    private val singleProductFragment by lazy { 
        SingleProductServiceFragment()
    }
    
    private val fragments: MutableList<Fragment> = mutableListOf()


    override fun getLayoutId() = R.layout.fgm_service

    override fun initViews() {
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setScroll(false)
        refreshData()
    }

    /**
     * Empty, because data is loaded from initViews, onResume and pull-to-refresh instead.
     */
    override fun lazyLoad() {
    }

    override fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.ivHistory).setDebouncedClickListener {
            startActivity(MyHistoryActivity.createIntent(requireContext(), 0))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshData() }
    }

    override fun onResume() {
        super.onResume()
        // refreshData sets this layout GONE whenever it builds tabs, so later resumes skip the
        // rebuild. While the layout is visible, for example when teamType is empty, each resume
        // retries.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility == View.VISIBLE) {
            refreshData()
        }
    }

    private fun refreshData() {
        // Returns before touching any view when nobody is logged in, so neither the tabs nor the
        // header are updated.
        if (!UserManager.isLoggedIn()) return
        UserManager.checkLogin(activity as AppCompatActivity) {
            // The rebuild runs in the checkLogin callback and is posted to the UI thread because
            // it changes views and the adapter.
            ThreadUtils.runOnUiThread {
                // Cleared first so repeated refreshes don't append duplicate tabs. finishRefresh
                // ends any pull-to-refresh in progress.
                fragments.clear()
                titles.clear()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                // There are three cases. An empty or missing teamType keeps the refresh layout
                // visible and builds no tabs. "PT" gives one tab, and any other value gives two
                // tabs, member first, then single product.
                if (UserManager.getUserInfo()?.teamType.isNullOrEmpty()){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                }else{
                    if (UserManager.getUserInfo()?.teamType == "PT"){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                        titles.add("单品")
                        fragments.add(singleProductFragment)
                    }else {
                        if (UserManager.getUserInfo()?.teamType != "PT") {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                            titles.add("会员")
                            titles.add("单品")
                            fragments.add(memberFragment)
                            fragments.add(singleProductFragment)
                        }
                    }
                    // A new adapter is created each time over the same fragment instances, using
                    // childFragmentManager.
                    pagerAdapter = FragmentAdapter(fragments, childFragmentManager)
                    requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = pagerAdapter
                    pagerAdapter?.notifyDataSetChanged()
                    // Must run after titles is filled, since the navigator adapter reads titles
                    // for its count.
                    initTabIndicator()
                }
            }
        }
        // Runs without waiting for the checkLogin callback. A null or empty headUrl falls back to
        // the head_portrait drawable.
        if (UserManager.getUserInfo()?.headUrl.isNullOrEmpty()){
            requireView().findViewById<AppCompatImageView>(R.id.ivHeader).setBackgroundResource(R.drawable.head_portrait)
        }else{
            requireView().findViewById<AppCompatImageView>(R.id.ivHeader).loadImage(UserManager.getUserInfo()?.headUrl?:"", true)
        }
    }

    private fun initTabIndicator() {
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setYOffset(ViewUtils.dp(requireContext(), 40f))
                indicator.lineHeight = 5f
                indicator.setColors(Color.parseColor("#576DFF"))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#9FA9B8")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#576DFF")
                colorTransitionPagerTitleView.text = titles[index]
                colorTransitionPagerTitleView.textSize = 12f
                // A click sets the pager page, then calls loadServices by position: 0 on
                // memberFragment, 1 on singleProductFragment.
                colorTransitionPagerTitleView.setOnClickListener {
                    requireView().findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = index
                    if (index == 0) {
                        memberFragment.loadServices()
                    } else if (index == 1) {
                        singleProductFragment.loadServices()
                    }
                }
                return colorTransitionPagerTitleView
            }
        }
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
        magicIndicator.navigator = commonNavigator
        // With one title, as in the "PT" case, the indicator bar is hidden. With two titles it is
        // shown.
        if (titles.size>1){
            magicIndicator.visibility = View.VISIBLE
        }else{
            magicIndicator.visibility = View.GONE
        }
        // Binding makes the indicator follow pager page changes, so the selected title tracks the
        // current page.
        ViewPagerHelper.bind(magicIndicator, requireView().findViewById<NoScrollViewPager>(R.id.viewPager))
    }
}
