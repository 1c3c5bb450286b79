package maps;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Stand-in for Play services' marker-icon factory, the delegate behind BitmapDescriptorFactory
 * (its interface has only the library's short internal names). A BitmapDescriptor made here holds
 * its Bitmap, which MapSurface draws; icons other than a Bitmap hold none, and MapSurface draws
 * their marker as a dot.
 */
public class MarkerIcons implements com.google.android.gms.internal.maps.zzi {
    /** fromBitmap. */
    @Override
    public IObjectWrapper zzg(Bitmap image) {
        return ObjectWrapper.wrap(image);
    }

    /** defaultMarker. */
    @Override
    public IObjectWrapper zzd() {
        return ObjectWrapper.wrap(null);
    }

    /** defaultMarker(hue). */
    @Override
    public IObjectWrapper zze(float hue) {
        return ObjectWrapper.wrap(null);
    }

    /** fromAsset. */
    @Override
    public IObjectWrapper zzf(String assetName) {
        return ObjectWrapper.wrap(null);
    }

    /** fromFile. */
    @Override
    public IObjectWrapper zzh(String fileName) {
        return ObjectWrapper.wrap(null);
    }

    /** fromPath. */
    @Override
    public IObjectWrapper zzi(String absolutePath) {
        return ObjectWrapper.wrap(null);
    }

    /** fromResource. */
    @Override
    public IObjectWrapper zzj(int resourceId) {
        return ObjectWrapper.wrap(null);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
