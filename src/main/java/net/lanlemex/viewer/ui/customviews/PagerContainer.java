package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself so that the neighbouring pages show beside the current
 * one. The pager must be its first child. Touches outside the pager are passed on to it, so the
 * side pages can be tapped and swiped, and its page changes go to the PagerContainerListener.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PagerContainerListener pagerContainerListener;
    private boolean needsRedraw = false;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The side pages are drawn outside the pager's bounds.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) getChildAt(0);
        pager.setOnPageChangeListener(this);
    }

    public void setPagerContainerListener(PagerContainerListener pagerContainerListener) {
        this.pagerContainerListener = pagerContainerListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves the event into the pager's coordinates; a point left or right of the pager then
        // falls on the previous or next page.
        ev.offsetLocation(-pager.getLeft(), -pager.getTop());
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The side pages lie outside the pager, so the container redraws them while scrolling.
        if (needsRedraw) {
            invalidate();
        }
        if (pagerContainerListener != null) {
            pagerContainerListener.onPageScrolled(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerContainerListener != null) {
            pagerContainerListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
