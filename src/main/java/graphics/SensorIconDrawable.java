package graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An icon drawable for members, sensors and places: it draws its bitmap and keeps it in image,
 * so callers can build other icons from it (a group icon from a chosen thumbnail).
 */
public class SensorIconDrawable extends BitmapDrawable {
    public final Bitmap image;

    public SensorIconDrawable(Resources resources, Bitmap image) {
        super(resources, image);
        this.image = image;
    }
}
