/*
 * Stand-in for MagicIndicator's ViewPagerHelper: keeps a MagicIndicator and a ViewPager in step
 * both ways. Page changes of the pager reach the strip, the strip starts on the pager's current
 * page, and a page selected on the strip moves the pager.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Only this stub does this; MagicIndicator's bind just adds the page listener.
        magicIndicator.boundPager = viewPager;
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
