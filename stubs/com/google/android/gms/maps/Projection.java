// Stand-in for Google Maps' Projection: the visible region from the camera and the view size
// (Web Mercator, 256 dp per world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(LatLng target, float zoom, float widthDp, float heightDp) {
        double world = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double halfLng = widthDp / world * 180;
        region = new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + heightDp / world / 2), target.longitude - halfLng),
                new LatLng(latitude(y - heightDp / world / 2), target.longitude + halfLng)));
    }

    private static double latitude(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
