/*
 * For the image in an editing fragment's ImageView, records the bitmap's aspect ratio and fit size
 * in the fragment. It then zooms the view to three times that ratio and shifts it through the
 * fragment's moveImage. It does nothing when the bitmap is null or recycled, and logs any
 * exception through app.logError.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torrenia.mobility.levmobility.LevActivityFrag_EditImage;

public class ImageScaler implements Runnable {
    public final LevActivityFrag_EditImage editor;
    public final ImageView imageView;

    public ImageScaler(LevActivityFrag_EditImage fragment, ImageView imageView) {
        this.editor = fragment;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        String logMsg = String.format(
                editor.app.locale,
                "%s.scaleToMINx3.run: ",
                "LevActivityFrag_EditImage");

        try {
            // A drawable that is not a BitmapDrawable throws on this cast and ends in the catch.
            Bitmap bitmap = ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // aspectRatio is always the long side over the short side, so it is at least 1.
                // For example, a 1200x800 bitmap gives 1.5, the full view width as fitWidth, and
                // the view height divided by 1.5 twice as fitHeight (a height of 600 gives about
                // 266.7).
                if (width >= height) {
                    this.editor.aspectRatio = width / (float) height;
                    this.editor.fitWidth = (float) imageView.getWidth();

                    LevActivityFrag_EditImage target = this.editor;
                    target.fitHeight = (((float) imageView.getHeight()) / target.aspectRatio) / target.aspectRatio;
                } else {
                    this.editor.aspectRatio = height / (float) width;
                    this.editor.fitWidth = (((float) imageView.getWidth()) /  this.editor.aspectRatio) /  this.editor.aspectRatio;
                    this.editor.fitHeight = (float) imageView.getHeight();
                }

                LevActivityFrag_EditImage fragment = this.editor;
                // Scale is three times the ratio, for example 4.5 for a ratio of 1.5, so it is
                // never below 3.
                fragment.scale = fragment.aspectRatio * 3.0f;
                // x and y are the view's centre minus its current translation, and the new
                // translation subtracts twice that. For example, a width of 1000 with translation
                // 0 gives x 500 and newX -1000.
                float x = ((((float) imageView.getWidth()) / 2.0f) - imageView.getTranslationX());
                float y = ((((float) imageView.getHeight()) / 2.0f) - imageView.getTranslationY());
                imageView.setScaleX(this.editor.scale);
                imageView.setScaleY(this.editor.scale);
                float newX = imageView.getTranslationX() - (2.0f * x);
                float newY = imageView.getTranslationY() - (2.0f * y);
                this.editor.moveImage(newX, newY, this.imageView);
            }
        } catch (Exception ex) {
            editor.app.logError(logMsg, ex, null);
        }
    }
}
