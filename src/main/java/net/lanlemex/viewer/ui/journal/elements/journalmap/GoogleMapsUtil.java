package net.lanlemex.viewer.ui.journal.elements.journalmap;

import com.google.android.gms.maps.model.LatLng;

class GoogleMapsUtil {

    /**
     * Used to define camera position.
     */
    public static LatLng getLatLngFromCenter(final String center) {
        // Expects "lat;lng", for example "55.75;37.61" gives LatLng(55.75, 37.61); without a ';'
        // indexOf returns -1 and substring throws.
        int character = center.indexOf(";");
        String l1 = center.substring(0, character);
        String l2 = center.substring(character + 1);
        return new LatLng(Double.parseDouble(l1), Double.parseDouble(l2));
    }
}
