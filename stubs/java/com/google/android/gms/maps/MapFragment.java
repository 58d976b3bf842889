// Stand-in for Google Maps' MapFragment (Google Maps cannot be had here): a platform Fragment
// usable from a <fragment> tag whose view is the stand-in GoogleMap's surface. getMapAsync hands
// the map to the callback on the main thread, after the work already queued there.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private GoogleMap map;

    private GoogleMap map(Context context) {
        if (map == null)
            map = new GoogleMap(context);
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = map(inflater.getContext()).getView();
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map(getActivity()));
            }
        });
    }
}
