/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps; the real
 * library, its map service and renderer can't be had here. It keeps the camera and the markers,
 * draws on a plain view (no tiles) each marker as a small pin and the shown info window as a
 * picture of the adapter's view above its marker, as the real map does, and calls the app's
 * listeners: a tap on a pin, on the info window and on the empty map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Pin size and the gap between the pin and its info window, in dp. */
    private static final int PIN_WIDTH_DP = 20;
    private static final int PIN_HEIGHT_DP = 40;
    private static final int INFO_WINDOW_GAP_DP = 4;

    private final Surface surface;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<View> pins = new ArrayList<View>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2.0F;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private ImageView infoWindowView;

    GoogleMap(Context context) {
        surface = new Surface(context);
    }

    /** The view the map draws on (what SupportMapFragment shows). */
    View getView() {
        return surface;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        surface.requestLayout();
    }

    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, surface.getResources().getDisplayMetrics().density,
                surface.getWidth(), surface.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options.getPosition());
        View pin = new View(surface.getContext());
        pin.setBackgroundColor(Color.RED);
        // The marker is drawn as a plain red box of fixed size, unlike the real map, which draws
        // the default marker or the options' icon.
        pin.setLayoutParams(new ViewGroup.LayoutParams(dp(PIN_WIDTH_DP), dp(PIN_HEIGHT_DP)));
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    // default behaviour of the map: centre on the marker and show its window
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
            }
        });
        markers.add(marker);
        pins.add(pin);
        surface.addView(pin);
        return marker;
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        for (View pin : pins) {
            surface.removeView(pin);
        }
        pins.clear();
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    @Override
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideInfoWindow(infoWindowMarker);
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Contents from getInfoContents are shown bare in this stub, unlike the real map,
                // which puts them inside its default info window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            // no title, no snippet: the real map shows no window either
            return;
        }
        // Like the real map, the window is drawn once as a picture; its views get no touches.
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        infoWindowView = new ImageView(surface.getContext());
        infoWindowView.setImageBitmap(picture);
        infoWindowView.setTag(window);
        infoWindowView.setLayoutParams(new ViewGroup.LayoutParams(window.getWidth(), window.getHeight()));
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        surface.addView(infoWindowView);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            surface.removeView(infoWindowView);
            infoWindowView = null;
            infoWindowMarker = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    private int dp(int value) {
        return Math.round(value * surface.getResources().getDisplayMetrics().density);
    }

    /**
     * The plain map view: a light background, pins at their places and the info window above its
     * pin.
     */
    private final class Surface extends ViewGroup {
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            Projection projection = getProjection();
            for (int i = 0; i < markers.size(); i++) {
                Point point = projection.toScreenLocation(markers.get(i).getPosition());
                View pin = pins.get(i);
                pin.layout(point.x - pin.getMeasuredWidth() / 2, point.y - pin.getMeasuredHeight(),
                        point.x + pin.getMeasuredWidth() - pin.getMeasuredWidth() / 2, point.y);
            }
            if (infoWindowView != null) {
                Point point = projection.toScreenLocation(infoWindowMarker.getPosition());
                int bottom = point.y - dp(PIN_HEIGHT_DP) - dp(INFO_WINDOW_GAP_DP);
                int left = point.x - infoWindowView.getMeasuredWidth() / 2;
                infoWindowView.layout(left, bottom - infoWindowView.getMeasuredHeight(),
                        left + infoWindowView.getMeasuredWidth(), bottom);
            }
        }

        /**
         * Drags and pinches never move the camera in this stub, unlike the real map, whose
         * gestures pan and zoom it. Only a press and release within touch slop reaches the map
         * click listener, converted through the current projection.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop
                            && onMapClickListener != null) {
                        onMapClickListener.onMapClick(getProjection().fromScreenLocation(
                                new Point((int) event.getX(), (int) event.getY())));
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
