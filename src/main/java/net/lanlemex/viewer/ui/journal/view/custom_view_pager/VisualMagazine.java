/*
 * Keeps a VisualPage per pager position in a Hashtable, along with the magazine's path, highlight
 * flag and backlight colour. Pages come into being only through getOrCreateVisualPage.
 * getVisualPage throws for a missing position, getVisualPageNullable returns null for one, and
 * delete removes the entry and clears it.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import java.util.Hashtable;

import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.utils.Log;

public class VisualMagazine {
    private String path;
    private boolean highLightElements;
    private String backLightColor;

    private Hashtable<Integer, VisualPage> visualPages = new Hashtable<Integer, VisualPage>();

    /**
     * Only the two values are copied; no reference to the magazine is kept.
     */
    public void setMagazine(Magazine magazine) {
        highLightElements = magazine.isHighlightElements();
        backLightColor = magazine.getBackLightColor();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public VisualPage getVisualPage(int position) {
        // The exception message includes the position and the path to help find which page was
        // looked up before it existed.
        if (!visualPages.containsKey(position))
            throw new IllegalStateException("Page uninitialized: " + position + ", path: " + path);
        return visualPages.get(position);
    }

    public VisualPage getVisualPageNullable(int position) {
        return visualPages.containsKey(position) ? visualPages.get(position) : null;
    }

    /**
     * Repeated calls for the same position return the same instance.
     */
    public VisualPage getOrCreateVisualPage(int position) {
        VisualPage visualPage = null;
        if (visualPages.containsKey(position)) {
            visualPage = visualPages.get(position);
        } else {
            visualPage = new VisualPage();
            visualPages.put(position, visualPage);
        }
        return visualPage;
    }

    public void delete(int position) {
        // A missing position is ignored, so deleting twice does nothing the second time. The
        // page's clear needs its background to have been set through initBackground.
        if (visualPages.containsKey(position)) {
            Log.i("Delete page from pager");
            VisualPage visualPage = getVisualPage(position);
            visualPages.remove(position);
            visualPage.clear();
        }
    }

    public String getBackLightColor() {
        return backLightColor;
    }

    public boolean isHighLightElements() {
        return highLightElements;
    }
}
