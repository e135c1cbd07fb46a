/*
 * Map fragment that passes its GoogleMap to a registered listener once its view exists.
 * newInstance attaches the listener, which JournalMapBaseView uses to receive the map.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class JournalMapFragment extends SupportMapFragment {

    private MapViewCreatedListener listener;

    public static JournalMapFragment newInstance(MapViewCreatedListener listener){
        JournalMapFragment journalSupportMapFragment = new JournalMapFragment();
        journalSupportMapFragment.setListener(listener);
        return journalSupportMapFragment;
    }

    public void setListener(MapViewCreatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(listener != null){
            // The listener is told before the superclass's onViewCreated runs. A fragment
            // re-created by the framework has no listener set, so nothing is reported.
            listener.onMapCreated(getMap());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public interface MapViewCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }
}
