package com.valbenor.base.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per view, in list order; the views are built by the caller and only added to and
 * removed from the pager here.
 */
class TabViewPageApt(private val pages: List<View>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    /**
     * Pages are the views themselves, so identity matches what instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        // A view can have only one parent. A page already attached elsewhere makes addView throw.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
