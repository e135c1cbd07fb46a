/*
 * A ViewPager whose touch handling is gated by isPagingEnabled; the flag is only ever false here,
 * so both overrides return false without reaching ViewPager and swipes never change pages.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JournalsViewPager extends ViewPager {

    private boolean isPagingEnabled = false;

    public JournalsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.isPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
