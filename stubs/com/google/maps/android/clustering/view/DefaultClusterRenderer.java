// Stand-in for the maps utility library's DefaultClusterRenderer: a group of more than one item
// becomes one round marker in getColor(size) showing the size; a lone item becomes a marker with
// its title and snippet, passed through onBeforeClusterItemRendered first.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}

    protected int getColor(int clusterSize) {
        // Always blue; the library's default shifts hue with cluster size.
        return Color.BLUE;
    }

    /** Adds a marker per cluster and says which cluster each marker stands for. */
    public Map<Marker, Cluster<T>> render(List<Cluster<T>> clusters) {
        Map<Marker, Cluster<T>> markers = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
            // Any group of two or more becomes a bubble; the library's default draws groups under
            // four as separate markers.
            if (cluster.getSize() > 1) {
                options.icon(BitmapDescriptorFactory.fromBitmap(bubble(cluster.getSize())));
            } else {
                T item = cluster.getItems().get(0);
                options.title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
            }
            markers.put(map.addMarker(options), cluster);
        }
        return markers;
    }

    private Bitmap bubble(int size) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int side = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(size));
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Exact count; the library shows 10 and up as buckets such as "20+".
        canvas.drawText(String.valueOf(size), side / 2f, side / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }
}
