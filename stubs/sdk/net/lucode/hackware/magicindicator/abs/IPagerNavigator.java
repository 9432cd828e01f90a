/*
 * Stand-in for MagicIndicator's IPagerNavigator (com.github.hackware1993:MagicIndicator is served
 * only by JitPack, not here): what a MagicIndicator shows and tells about page changes.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
