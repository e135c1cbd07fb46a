/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps; the real
 * library can't be had here. Only the members the app calls. A marker belongs to the stand-in
 * GoogleMap, which draws it and its info window.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * What a marker needs from its map; the stand-in GoogleMap implements it.
     */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;

    public Marker(Owner owner, LatLng position) {
        this.owner = owner;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
