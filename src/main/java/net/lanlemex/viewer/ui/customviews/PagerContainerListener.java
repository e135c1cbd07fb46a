package net.lanlemex.viewer.ui.customviews;

/**
 * Gets the page changes of the ViewPager held by a PagerContainer.
 */
public interface PagerContainerListener {

    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);
}
