/*
 * Groups the element views placed on one page with its background and optional IPadInformation.
 * clear empties both, and isZoomed reads the background's scale.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.ui.journal.elements.PageElementView;

public class VisualPage {
    private List<PageElementView> pageViews = new ArrayList<>();
    private VisualBackground background;
    private IPadInformation iPadInformation;

    /**
     * Must run before isZoomed or clear, since both dereference the background.
     */
    public void initBackground(ImageView view, Rect startParams) {
        background = new VisualBackground(view, startParams);
    }

    public List<PageElementView> getPageViews() {
        // Returns the list itself rather than a copy, so views callers add to it are cleared by
        // clear.
        return pageViews;
    }

    public VisualBackground getBackground() {
        return background;
    }

    public boolean isZoomed() {
        return background.getScale().isScaled();
    }

    public IPadInformation getIPadInformation() {
        return iPadInformation;
    }

    public void setIPadInformation(IPadInformation iPadInformation) {
        this.iPadInformation = iPadInformation;
    }

    public void clear() {
        // Each element view is cleared before the list is emptied, and the background bitmap is
        // released last.
        for (PageElementView pageElementView : pageViews)
            pageElementView.clear();
        pageViews.clear();

        background.clear();
    }

}
