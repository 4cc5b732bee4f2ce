// Stand-in for the maps utility library's Cluster: items sharing a grid cell, placed at their mean.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

public final class Cluster<T extends ClusterItem> {
    private final List<T> items;

    Cluster(List<T> items) {
        this.items = items;
    }

    public LatLng getPosition() {
        double lat = 0, lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
