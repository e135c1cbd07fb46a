/*
 * Holds mutable x and y scale factors, both 1, meaning unscaled, until set.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Scale factors along x and y.
 */
public class Scale {
    public float x = 1;
    public float y = 1;

    public Scale() {
    }

    public boolean isScaled() {
        // Exact float comparison: any value but 1 counts as scaled.
        return x != 1 || y != 1;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
