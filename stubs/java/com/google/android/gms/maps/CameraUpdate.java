/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps; the real
 * library can't be had here. It holds the target and, if given, the zoom the camera moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    /** NaN keeps the current zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
