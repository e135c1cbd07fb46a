package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Page events of CustomViewPager.
 */
public interface CustomOnPageChangeListener {
    /**
     * A new page has been selected.
     */
    void onPageSelectedCustom(int position);

    /**
     * Scrolling has settled on the page at this position.
     */
    void onPageShownCustom(int position);
}
