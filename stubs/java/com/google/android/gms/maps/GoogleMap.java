// Stand-in for Google Maps' GoogleMap (Google Maps cannot be had here: its renderer lives in the
// Play services app). It records the map type, the markers and the camera, and draws them as
// plain views on the map's surface: one text row per marker (its title, or its position) that
// can be tapped, and the info window that the caller's InfoWindowAdapter makes, which can be
// tapped too. A camera move reports the new position to the camera listener on the main thread.
// "My location" is the newest last-known fix of the device's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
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

    private final FrameLayout surface;
    private final LinearLayout markerRows;
    private final FrameLayout infoWindow;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(Context context) {
        surface = new FrameLayout(context);
        markerRows = new LinearLayout(context);
        markerRows.setOrientation(LinearLayout.VERTICAL);
        surface.addView(markerRows, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = new FrameLayout(context);
        surface.addView(infoWindow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The map's surface, shown by MapFragment. */
    View getView() {
        return surface;
    }

    public void setMapType(int type) {
        // Only stored; no tiles are drawn, so unlike the real map the type changes nothing shown.
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only a flag: no location dot or button appears, unlike the real map.
        myLocationEnabled = enabled;
    }

    /** The device's newest last-known location, or null without one or with "my location" off. */
    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        LocationManager manager = (LocationManager) surface.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        TextView row = new TextView(surface.getContext());
        String title = marker.getTitle();
        row.setText(title != null && title.length() > 0 ? title : String.format(Locale.US, "%.5f, %.5f",
                marker.getPosition().latitude, marker.getPosition().longitude));
        // With no listener or a false answer this opens the info window only; the real map's
        // default also moves the camera to the marker.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a marker: the listener may take it; otherwise its info window opens.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    showInfoWindow(marker);
            }
        });
        markerRows.addView(row);
        return marker;
    }

    public void clear() {
        markers.clear();
        markerRows.removeAllViews();
        infoWindow.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once and the listener hears once, on a later main-loop turn; the
        // real map animates the move.
        camera = update.position;
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null)
                    cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Projection getProjection() {
        float density = surface.getResources().getDisplayMetrics().density;
        // An unmeasured surface gets a fixed 360 by 640 dp; the real projection follows the drawn
        // map.
        double width = surface.getWidth() > 0 ? surface.getWidth() / density : 360;
        double height = surface.getHeight() > 0 ? surface.getHeight() / density : 640;
        return new Projection(camera, width, height);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Puts the marker's info window on the surface: the adapter's window or contents, else its title. */
    @Override
    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null)
                window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null && marker.getTitle().length() > 0) {
            TextView text = new TextView(surface.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        infoWindow.removeAllViews();
        if (window == null)
            return;
        if (window.getParent() instanceof ViewGroup)
            ((ViewGroup) window.getParent()).removeView(window);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // The window stays a live view here, while the real map draws it as a picture whose inner
        // views take no taps.
        infoWindow.addView(window);
    }
}
