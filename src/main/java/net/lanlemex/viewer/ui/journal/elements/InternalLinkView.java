/*
 * Shows a link image and, on a confirmed single tap, moves the pager to the page the link names
 * and reports the jump to analytics.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

@SuppressLint("ViewConstructor")
public class InternalLinkView extends PageElementView {

    private boolean onTouchEventFiredOnce = false;

    /**
     * One less than the link's number; goToLink maps it to a pager item.
     */
    private int targetPageNumber;

    private CustomViewPager pager;

    public InternalLinkView(Context context, CustomViewPager pager, String journalPath, Link link) {
        super(context);
        this.pager = pager;
        targetPageNumber = link.getNumber() - 1;


        LinearLayout mainLayout = (LinearLayout)layoutInflater.inflate(R.layout.internal_link_view, this, false);
        ImageView imageViewImage = (ImageView)mainLayout.findViewById(R.id.internal_link_view_image_view_image);
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(journalPath + link.getImagePath(), imageViewImage);
        addView(mainLayout);
    }

    /**
     * In any orientation other than portrait, the two-page modes turn the page into a pager item.
     * FIRST_WITH_SECOND halves it, so pages 4 and 5 both give item 2. FIRST_SEPARATELY takes (page
     * + 1) / 2, so page 0 stays 0 and pages 3 and 4 give item 2. Any other mode keeps the page as
     * it is.
     */
    public void goToLink() {
        int pageNumber = targetPageNumber;
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            switch (BuildConfiguration.twoPagesPerScreen) {
                case FIRST_WITH_SECOND:
                    pageNumber = pageNumber / 2;
                    break;

                case FIRST_SEPARATELY:
                    pageNumber = (pageNumber + 1) / 2;
                    break;
            }
        }
        pager.setCurrentItem(pageNumber);
        LanlemexAnalytics.internalLinkPage(pageNumber);
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchEventFiredOnce) {
            if (onSingleTapConfirmed) {
                onSingleTapConfirmed = false;
                goToLink();
            }
            onTouchEventFiredOnce = false;
        } else {
            onTouchEventFiredOnce = true;
        }
        return false;
    }
}
