// Stand-in for the maps utility library's ClusterManager: groups the items on a grid of about
// 100 dp cells at the map's zoom (Web Mercator), draws the groups through the renderer when
// cluster() runs or the camera settles at a new zoom, and passes marker taps to the click listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private Map<Marker, Cluster<T>> rendered = new HashMap<>();
    private float renderedZoom = Float.NaN;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        for (Marker marker : rendered.keySet()) marker.remove();
        rendered = new HashMap<>();
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        // Runs at once on the calling thread; the library clusters in a background task and
        // renders afterwards.
        renderedZoom = map.getCameraPosition().zoom;
        double cells = Math.pow(2, renderedZoom) * 256 / 100;
        Map<String, List<T>> grid = new LinkedHashMap<>();
        for (T item : items) {
            double sin = Math.sin(Math.toRadians(item.getPosition().latitude));
            double x = (item.getPosition().longitude + 180) / 360;
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            String cell = (long) Math.floor(x * cells) + ":" + (long) Math.floor(y * cells);
            if (!grid.containsKey(cell)) grid.put(cell, new ArrayList<>());
            grid.get(cell).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> group : grid.values()) clusters.add(new Cluster<>(group));
        for (Marker marker : rendered.keySet()) marker.remove();
        rendered = renderer.render(clusters);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != renderedZoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = rendered.get(marker);
        if (cluster == null) return false;
        if (cluster.getSize() > 1) return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        return itemClickListener != null && itemClickListener.onClusterItemClick(cluster.getItems().get(0));
    }

    /** The code sets no info-window listener on the manager, so a tap there does nothing. */
    @Override
    public void onInfoWindowClick(Marker marker) {}
}
