package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * A width and a height in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
