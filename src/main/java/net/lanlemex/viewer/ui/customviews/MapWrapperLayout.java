package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map and passes touches on to the live view of the shown info window. The map only
 * draws a picture of that window, so the touch listeners of its phone, url and email fields get
 * the events from here.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;

    /**
     * Distance from the marker's point up to the bottom of its info window (marker height plus
     * window offset).
     */
    private int bottomOffsetPixels;

    private Marker marker;

    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // The window is centred above the marker; move the event into the window's coordinates.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        // What the window does not take goes to the map.
        return handled || super.dispatchTouchEvent(ev);
    }
}
