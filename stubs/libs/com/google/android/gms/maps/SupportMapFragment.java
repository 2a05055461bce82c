// Stand-in for Google Maps (play-services-maps): a map fragment that draws nothing; getMapAsync answers on the main thread with its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    // An empty view, so the fragment can sit in a layout's <fragment> tag.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The callback runs from the main looper, never inside this call. Every call gets the same map.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
