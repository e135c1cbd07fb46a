package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Scale factors along x and y.
 */
public class Scale {
    public float x;
    public float y;

    public Scale() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
