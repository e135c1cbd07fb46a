package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * A point in pixels, e.g. the distance from the finger to the page corner.
 */
public class Position {
    public int x;
    public int y;

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
