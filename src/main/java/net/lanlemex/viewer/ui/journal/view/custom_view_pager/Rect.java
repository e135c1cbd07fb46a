/*
 * Holds a mutable rectangle, with x and y for its corner and width and height for its size, that
 * compares and hashes by all four values, so equal rects match as map keys.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Position and size of a view on the page, in pixels.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the four int fields, so later changes to either rect leave the other as it was.
     */
    public Rect(Rect rect) {
        set(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Moves the corner only; width and height stay as they were.
     */
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect rect = (Rect) o;
        return x == rect.x && y == rect.y && width == rect.width && height == rect.height;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with 31 as in the Java collection hashes, e.g. x=1, y=2, width=3,
        // height=4 gives ((33*31+3)*31)+4 = 31810.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
