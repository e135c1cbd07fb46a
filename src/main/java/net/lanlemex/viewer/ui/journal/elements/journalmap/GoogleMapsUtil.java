/*
 * Splits a map center string of the form "latitude;longitude" at its first ';' and parses both
 * halves into a LatLng.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import com.google.android.gms.maps.model.LatLng;

class GoogleMapsUtil {

    /**
     * Used to define camera position.
     */
    public static LatLng getLatLngFromCenter(final String center) {
        // For "55.7;37.6" the separator is at index 4, giving 55.7 and 37.6.
        int separatorIndex = center.indexOf(";");
        String latitude = center.substring(0, separatorIndex);
        String longitude = center.substring(separatorIndex + 1);
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
