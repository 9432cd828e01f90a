/*
 * Pages through a fixed list of fragments in a ViewPager, where only the visible page is resumed
 * and the others are held at STARTED.
 */
package com.valbenor.app.project.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class FragmentAdapter(
        val fras: List<Fragment>,
        val fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fras.size
    }

    override fun getItem(position: Int): Fragment {
        // The position is used directly as an index into fras, so it must stay below getCount().
        return fras[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    /**
     * An empty body skips the base detach, so a page scrolled away keeps its fragment and view
     * attached.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept alive instead of being destroyed
    }
}
