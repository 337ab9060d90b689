/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose only served build is on androidx. The map keeps its markers and camera position and lists them on its view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    TextView mapLabel;

    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
        showOnMap();
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        cameraTarget = cameraUpdate.target;
        showOnMap();
    }

    private void showOnMap() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append("Marker: ").append(marker.title).append(" at ").append(marker.position).append("\n");
        }
        if (cameraTarget != null) {
            text.append("Camera: ").append(cameraTarget);
        }
        if (mapLabel != null) {
            mapLabel.setText(text.toString());
        }
    }
}
