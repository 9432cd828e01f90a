package com.valbenor.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be turned off; currentItem still changes pages when it is.
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * On by default, so the pager swipes like a plain ViewPager until a caller turns it off.
     */
    var scroll = true
        @JvmName("updateScroll") set

    /**
     * Java-style setter with the same effect as assigning scroll.
     */
    fun setScroll(scroll: Boolean) {
        this.scroll = scroll
    }

    // With scrolling off, touches are neither intercepted nor handled, so they reach the pages'
    // own views and never drag the pager.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Short-circuits, so with scrolling off the ViewPager never sees the gesture at all.
        return scroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return scroll && super.onTouchEvent(ev)
    }
}
