/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services maps (the
 * old API with getMap()); the real library, its map service and renderer can't be had here. A
 * support fragment whose view is the stand-in GoogleMap's plain map view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.getView();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /**
     * The map of this fragment's view; null while there is no view, as with the real one.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
