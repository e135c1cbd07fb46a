/*
 * Shared map element behind the embedded and full-screen journal map views. init either hosts a
 * JournalMapFragment in a generated container or, when a static image stands in for the map, makes
 * the layout itself the click target. When the fragment reports its GoogleMap, onMapCreated
 * positions the camera, adds one marker per journal object and wires the marker and info-window
 * clicks. Those handlers share the last-opened marker and the info-window visibility, mode and
 * coordinate fields. onSaveInstanceState writes those fields under keys suffixed with the map's
 * object id, and onMapCreated reads them back to reopen the same window. Taps on empty map or on
 * the image layout reset them and defer to the subclass's handleMapClick.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.CollectionUtilities;
import net.lanlemex.viewer.utils.DimensionsUtil;

/**
 * Base view for {@link net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView} and for
 * {@link net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapFullScreenView}.
 */
abstract class JournalMapBaseView extends PageElementView implements View.OnClickListener,
        JournalMapFragment.MapViewCreatedListener, GoogleMap.OnMapClickListener {

    /**
     * Key prefixes only: every use appends journalMap.getObjectId(), so several maps saved into
     * one Bundle keep separate entries.
     */
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW = "bundle_extra_show_info_window";
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE = "bundle_extra_show_info_window_mode";
    private static final String BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT = "bundle_extra_journal_object_lat";
    private static final String BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG = "bundle_extra_journal_object_long";
    /**
     * The two values showInfoWindowMode takes, also written to and read from the Bundle.
     */
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL = "full";
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE = "title";
    /**
     * Degrees added to a tapped marker's latitude before centering the camera, so the marker sits
     * below the middle of the view; a marker at 55.70 centers the camera at 55.72.
     */
    private static final double LAT_OFFSET = 0.02;

    /**
     * Created in onMapCreated only when the map has objects, so the click and clear paths check it
     * for null.
     */
    private GoogleMapMarkerAdapter googleMapMarkerAdapter;

    /**
     * Protected so JournalMapView can set or clear its background image; init replaces it on each
     * call.
     */
    protected ViewGroup mapLayout;
    private JournalMap journalMap;
    protected String journalMapPath;
    /**
     * Kept from construction until onMapCreated, which runs later, once the fragment's view
     * exists.
     */
    private Bundle savedInstanceState;
    private GoogleMap googleMap;
    /**
     * Marker whose window the last marker tap opened; tapping it again closes the window instead
     * of reopening it.
     */
    private Marker lastOpenedMarker = null;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Coordinates of the tapped object, kept as the model's strings; restore finds the marker
     * again by exact string equality with these.
     */
    private String lastJournalMapObjectLat;
    private String lastJournalMapObjectLong;
    /**
     * True while a marker window is open; cleared by a second tap on the same marker or by a tap
     * on the map.
     */
    private boolean showInfoWindow;
    private String showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;

    public JournalMapBaseView(final Context context, final JournalMap journalMap,
                              final String journalMapPath, Bundle savedInstanceState) {
        super(context);
        this.journalMap = journalMap;
        this.journalMapPath = journalMapPath;
        this.savedInstanceState = savedInstanceState;
        // Runs inside the superclass chain, before subclass constructors assign their own fields;
        // the context must be a FragmentActivity or the cast throws ClassCastException.
        init((FragmentActivity)context, false);
    }

    /**
     * JournalMapView calls this again with isTransparentImageMode true; each call inflates a new
     * layout, reassigns mapLayout and adds it as another child.
     */
    protected void init(final FragmentActivity activity, boolean isTransparentImageMode) {

        mapLayout = (ViewGroup) layoutInflater.inflate(R.layout.map, this, false);

        // The live map is hosted in full-screen mode, when no image is configured, or when
        // transparent-image mode is forced; otherwise the layout shows only what the subclass puts
        // on it.
        if(isFullScreenMode() || !journalMap.isShowImagePath() || isTransparentImageMode) {
            mapWrapperLayout = new MapWrapperLayout(getContext());
            mapWrapperLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The container needs an id so the fragment transaction can place the map fragment
            // into it.
            int id = ViewIdGenerator.generate();
            linearLayout.setId(id);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(id, JournalMapFragment.newInstance(this));
            // The commit is scheduled rather than run at once, so the GoogleMap arrives later
            // through onMapCreated.
            transaction.commit();
            mapWrapperLayout.addView(linearLayout);
            mapLayout.addView(mapWrapperLayout);
        } else {
            // Without a fragment there is no GoogleMap, so taps reach onClick, which acts only on
            // the map_layout_main id.
            mapLayout.setOnClickListener(this);
        }
        addView(mapLayout);

    }

    protected abstract boolean isFullScreenMode();

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // onMapCreated is called only through the fragment path, so mapWrapperLayout has been
        // created by then.
        if(this.googleMap == null) {
            throw new IllegalArgumentException("GoogleMap is null!");
        }
        mapWrapperLayout.init(this.googleMap, DimensionsUtil.convertDpToPixel(44.0F, getContext()));

        String center = journalMap.getCenter();
        LatLng position = null;

        // With no center the camera keeps its default position; with a center but no zoom level,
        // zoom 11 is used.
        if (center != null) {
            position = GoogleMapsUtil.getLatLngFromCenter(center);

            if (journalMap.getZoomLevel() != null) {
                // intValue drops any fraction, so a stored zoom of 12.7 becomes 12.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, journalMap.getZoomLevel().intValue()));
            } else {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 11.0F));
            }
        }

        final List<JournalMapObject> journalMapObjects = journalMap.getObjects();

        if (!CollectionUtilities.isNullOrEmpty(journalMapObjects)) {
            // Maps each added marker to its object; the adapter, the marker click handler and the
            // restore search all read this map. Unparsable coordinates throw NumberFormatException
            // here.
            final HashMap<Marker, JournalMapObject> hashMapMarkers = new HashMap<>(journalMapObjects.size());
            for (JournalMapObject journalMapObject : journalMapObjects) {
                position = new LatLng(Double.parseDouble(journalMapObject.getLatitude()),
                        Double.parseDouble(journalMapObject.getLongitude()));
                Marker marker = this.googleMap.addMarker(new MarkerOptions().position(position));
                hashMapMarkers.put(marker, journalMapObject);
            }

            googleMapMarkerAdapter = new GoogleMapMarkerAdapter(getContext(), journalMapPath, hashMapMarkers, mapWrapperLayout);
            this.googleMap.setInfoWindowAdapter(googleMapMarkerAdapter);
            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    // Switch quickly between title mode and full mode. The adapter is back in title
                    // mode after each switch, so the mode shown is read from showInfoWindowMode.
                    if (BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE.equals(showInfoWindowMode)) {
                        marker.hideInfoWindow();
                        googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.FULL);
                        showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL;
                        marker.showInfoWindow();
                        googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                    } else {
                        marker.hideInfoWindow();
                        showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;
                        marker.showInfoWindow();
                    }
                }
            });
            // Returning true on every path consumes the tap, so the map's own marker handling does
            // not run and only the steps below decide the window and camera.
            this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    if (lastOpenedMarker != null) {
                        lastOpenedMarker.hideInfoWindow();
                        // A second tap on the open marker only closes it and clears the state
                        // saved for restore.
                        if (lastOpenedMarker.equals(marker)) {
                            lastOpenedMarker = null;
                            showInfoWindow = false;
                            return true;
                        }
                    }

                    marker.showInfoWindow();
                    lastOpenedMarker = marker;

                    // A newly opened window always starts in title mode, and its coordinates
                    // become what onSaveInstanceState stores.
                    JournalMapObject journalMapObject = hashMapMarkers.get(marker);
                    lastJournalMapObjectLat = journalMapObject.getLatitude();
                    lastJournalMapObjectLong = journalMapObject.getLongitude();
                    showInfoWindow = true;
                    showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;

                    LatLng position = new LatLng(Double.parseDouble(journalMapObject.getLatitude()) + LAT_OFFSET, Double.parseDouble(journalMapObject.getLongitude()));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    return true;
                }
            });
            // Restore runs only when the map has objects, because it needs the adapter and the
            // marker map built above.
            if(savedInstanceState != null){
                showInfoWindow = savedInstanceState.getBoolean(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW + journalMap.getObjectId());
                if(showInfoWindow){
                    showInfoWindowMode = savedInstanceState.getString(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE + journalMap.getObjectId());
                    lastJournalMapObjectLat = savedInstanceState.getString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT + journalMap.getObjectId());
                    lastJournalMapObjectLong = savedInstanceState.getString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG + journalMap.getObjectId());
                    if (lastJournalMapObjectLat != null && lastJournalMapObjectLong != null) {
                        Iterator<Map.Entry<Marker, JournalMapObject>> iterator = hashMapMarkers.entrySet().iterator();
                        for (; iterator.hasNext(); ) {
                            Map.Entry<Marker, JournalMapObject> entry = iterator.next();
                            JournalMapObject journalMapObject = entry.getValue();
                            // Coordinates are compared as strings, so the first object with
                            // identical text wins; break stops the search there.
                            if (lastJournalMapObjectLat.equals(journalMapObject.getLatitude()) && lastJournalMapObjectLong.equals(journalMapObject.getLongitude())) {
                                // Full mode is set only while the window is shown, then reset to
                                // title, the same pattern the info-window click handler uses.
                                if(showInfoWindowMode.equals(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL)){
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.FULL);
                                    entry.getKey().showInfoWindow();
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                                } else {
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                                    entry.getKey().showInfoWindow();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Registered even when there are no objects, so taps on empty map still reach
        // handleMapClick.
        this.googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null coordinates are written when no window is open; restore skips the search in that
        // case.
        outState.putBoolean(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW + journalMap.getObjectId(), showInfoWindow);
        outState.putString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT + journalMap.getObjectId(), lastJournalMapObjectLat);
        outState.putString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG + journalMap.getObjectId(), lastJournalMapObjectLong);
        outState.putString(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE + journalMap.getObjectId(), showInfoWindowMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void clear() {
        // Dropping the reference makes a repeated clear skip the map; subclasses call this before
        // releasing their own resources.
        if(googleMap != null){
            googleMap.clear();
            googleMap = null;
        }
        if(googleMapMarkerAdapter != null){
            googleMapMarkerAdapter.destroy();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        showInfoWindow = false;
        lastJournalMapObjectLat = null;
        lastJournalMapObjectLong = null;
        // Nulled so the next marker tap does not try to hide a window the adapter already closed.
        lastOpenedMarker = null;
        if(googleMapMarkerAdapter != null) {
            googleMapMarkerAdapter.closeMarkersWindow();
        }
        handleMapClick();
    }

    protected abstract void handleMapClick();

    @Override
    public void onClick(View view) {
        // The tap is logged for every click before the id check.
        LanlemexAnalytics.interactiveMapTap();
        switch(view.getId()){
            case R.id.map_layout_main:
                showInfoWindow = false;
                lastJournalMapObjectLat = null;
                lastJournalMapObjectLong = null;
                if(googleMapMarkerAdapter != null) {
                    googleMapMarkerAdapter.closeMarkersWindow();
                }
                handleMapClick();
                break;
        }
    }


}
