/*
 * Full-screen slide show view. It inflates a layout holding a ViewPager and an underline page
 * indicator, fills the pager from a SlideShowPageAdapter over the slide image paths, and records
 * an interactive slide show event each time it is constructed.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.viewpagerindicator.UnderlinePageIndicator;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;

@SuppressLint("ViewConstructor")
public class SlideShowFullScreenView extends PageElementView {
    SlideShowFullScreenView(Context context, String journalPath, SlideShow slideShow) {
        super(context);
        ViewGroup slideShowFullScreenLayout = (ViewGroup) layoutInflater.inflate(R.layout.slide_show_full_screen, this, false);
        ViewPager viewPager = (ViewPager) slideShowFullScreenLayout.findViewById(R.id.slide_show_full_screen_pager);
        SlideShowPageAdapter pageAdapter = new SlideShowPageAdapter(context, journalPath, slideShow);
        viewPager.setAdapter(pageAdapter);
        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) slideShowFullScreenLayout.findViewById(R.id.slide_show_full_screen_pager_page_indicator);
        // setViewPager needs the pager to have an adapter already, which is why the adapter is set
        // on the line above.
        pageIndicator.setViewPager(viewPager);
        addView(slideShowFullScreenLayout);

        LanlemexAnalytics.interactiveSlideShow();
    }

    @Override
    public void clear() {
    }
}
