package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.widget.ImageView;

/**
 * Holds a page background's image view, its starting and current rectangles, a touch offset and a
 * scale. isMovedOrZoomed reports movement or zoom as soon as the current rectangle no longer
 * equals the start one.
 */
public class VisualBackground {
    private ImageView view;
    private Position touchDelta;
    private Rect startParams;
    private Rect currentParams;
    private Scale scale;

    public VisualBackground(ImageView view, Rect startParams) {
        this.view = view;
        touchDelta = new Position();
        scale = new Scale();
        // Both fields are built from startParams as separate Rect objects, so changes to
        // currentParams do not touch startParams.
        this.startParams = new Rect(startParams);
        this.currentParams = new Rect(startParams);
    }

    public ImageView getView() {
        return view;
    }

    public Position getTouchDelta() {
        return touchDelta;
    }

    public Rect getStartParams() {
        return startParams;
    }

    public Rect getCurrentParams() {
        return currentParams;
    }

    public Scale getScale() {
        return scale;
    }

    public void clear() {
      // Dropping the bitmap leaves the view itself in place.
      view.setImageBitmap(null);
    }

    public boolean isMovedOrZoomed() {
        return !startParams.equals(currentParams);
    }
}
