package maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google map surface (GoogleMap and MapView need Google Play services, which do
 * not run here). It keeps the markers and the polylines it is given and draws them: each marker
 * with its icon when it has one, else as a dot, each polyline as lines of its colour and width
 * through its points, on a plain flat projection around a camera position; fitMarkers() moves the
 * camera so that every marker and polyline shows. A tap on a marker goes to the marker listener,
 * a tap elsewhere to the map listener with the point's position. As Play services' map does when
 * it starts, it hands the marker-icon factory (MarkerIcons) to BitmapDescriptorFactory.
 */
public class MapSurface extends View {
    /** As GoogleMap.OnMapClickListener. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** As GoogleMap.OnMarkerClickListener; true when the tap was used. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(MarkerOptions marker);
    }

    private static boolean iconsReady;
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public OnMapClickListener mapClickListener;
    public OnMarkerClickListener markerClickListener;
    /** The camera: the position in the middle, and the degrees of latitude the height shows. */
    public LatLng target = new LatLng(0, 0);
    public double span = 0.05;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapSurface(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(224, 236, 224));
        if (!iconsReady) {
            BitmapDescriptorFactory.zza(new MarkerIcons());
            iconsReady = true;
        }
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
        return options;
    }

    /** As GoogleMap.addPolyline. */
    public PolylineOptions addPolyline(PolylineOptions options) {
        polylines.add(options);
        invalidate();
        return options;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    public void moveCamera(LatLng target, double span) {
        this.target = target;
        this.span = span;
        invalidate();
    }

    /** Centres the camera on the markers and polylines with a margin; one point keeps the span. */
    public void fitMarkers() {
        if (markers.isEmpty() && polylines.isEmpty()) return;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions m : markers) bounds.include(m.getPosition());
        for (PolylineOptions line : polylines) for (LatLng p : line.getPoints()) bounds.include(p);
        LatLngBounds box = bounds.build();
        double across = Math.max(box.northeast.latitude - box.southwest.latitude,
                (box.northeast.longitude - box.southwest.longitude) * height() / width());
        moveCamera(box.getCenter(), across > 0 ? across * 1.4 : span);
    }

    private float width() {
        return Math.max(1, getWidth());
    }

    private float height() {
        return Math.max(1, getHeight());
    }

    /** As Projection.fromScreenLocation. */
    public LatLng fromScreenLocation(float x, float y) {
        double perPixel = span / height();
        return new LatLng(target.latitude - (y - height() / 2) * perPixel, target.longitude + (x - width() / 2) * perPixel);
    }

    public float[] toScreenLocation(LatLng p) {
        double perPixel = span / height();
        return new float[]{(float) (width() / 2 + (p.longitude - target.longitude) / perPixel),
                (float) (height() / 2 - (p.latitude - target.latitude) / perPixel)};
    }

    /** As Projection.getVisibleRegion().latLngBounds. */
    public LatLngBounds visibleBounds() {
        return new LatLngBounds(fromScreenLocation(0, height()), fromScreenLocation(width(), 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        for (int i = markers.size() - 1; i >= 0; i--) {
            float[] at = toScreenLocation(markers.get(i).getPosition());
            if (Math.hypot(at[0] - event.getX(), at[1] - event.getY()) <= 24) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(markers.get(i))) return true;
                break;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreenLocation(event.getX(), event.getY()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(28);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; i < line.getPoints().size(); i++) {
                float[] from = toScreenLocation(line.getPoints().get(i - 1)), to = toScreenLocation(line.getPoints().get(i));
                canvas.drawLine(from[0], from[1], to[0], to[1], paint);
            }
        }
        for (MarkerOptions m : markers) {
            float[] at = toScreenLocation(m.getPosition());
            Bitmap icon = m.getIcon() == null ? null : (Bitmap) ObjectWrapper.unwrap(m.getIcon().zza());
            paint.setColor(Color.rgb(200, 40, 40));
            if (icon != null) {
                canvas.drawBitmap(icon, at[0] - icon.getWidth() * m.getAnchorU(), at[1] - icon.getHeight() * m.getAnchorV(), paint);
            } else {
                canvas.drawCircle(at[0], at[1], 12, paint);
            }
            paint.setColor(Color.BLACK);
            if (m.getTitle() != null) canvas.drawText(m.getTitle(), at[0] + 16, at[1] + 8, paint);
        }
    }
}
