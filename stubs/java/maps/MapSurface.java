package maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google map surface (GoogleMap and MapView need Google Play services, which do
 * not run here). It keeps the markers it is given and draws each one as a dot, placed by its
 * latitude and longitude inside the box that holds them all. Nothing else of the map is imitated.
 */
public class MapSurface extends View {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapSurface(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(224, 236, 224));
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
        return options;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markers.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (MarkerOptions m : markers) {
            LatLng p = m.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        float w = getWidth() - 40, h = getHeight() - 40;
        paint.setColor(Color.rgb(200, 40, 40));
        paint.setTextSize(28);
        for (MarkerOptions m : markers) {
            LatLng p = m.getPosition();
            float x = 20 + (float) (maxLng > minLng ? (p.longitude - minLng) / (maxLng - minLng) * w : w / 2);
            float y = 20 + (float) (maxLat > minLat ? (maxLat - p.latitude) / (maxLat - minLat) * h : h / 2);
            canvas.drawCircle(x, y, 12, paint);
            if (m.getTitle() != null) canvas.drawText(m.getTitle(), x + 16, y + 8, paint);
        }
    }
}
