package com.torrenia.mobility.levmobility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.ImageScaler;
import app.ui.LocaleActivity;

/**
 * The image editor. The photo and its paint layer come through app.imageHelper (the intent extras
 * ImageString64 and PaintString64 only say so). EditMode "crop" lets the photo be zoomed and moved
 * inside the frame, "paint" lets the finger draw on the paint layer in MyThemeColour, and no mode
 * only shows the images. Done hands the result back to the message (EditMessageImage) or to the
 * task action (EditTaskActionImage) that opened the editor.
 */
public class LevActivityFrag_EditImage extends LocaleActivity {
    public static final String TAG = "LevActivityFrag_EditImage";
    public Lev_ThisApplication app;
    public String editMode;
    public boolean forMessage, forTask;
    public int themeColour;
    public ImageView photoView, paintView;
    public Bitmap photoBitmap, paintBitmap;
    public Canvas paintCanvas;
    public final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Long side over short side of the photo, and the scale and fitted size the crop starts from. */
    public float aspectRatio = 1f, scale = 1f, fitWidth, fitHeight;
    public float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        setContentView(R.layout.activity_edit_image);
        editMode = getIntent().getStringExtra("EditMode");
        forMessage = "true".equals(getIntent().getStringExtra("EditMessageImage"));
        forTask = "true".equals(getIntent().getStringExtra("EditTaskActionImage"));
        Object colour = getIntent().getExtras() != null ? getIntent().getExtras().get("MyThemeColour") : null;
        themeColour = colour instanceof Number ? ((Number) colour).intValue() : Color.RED;
        photoView = (ImageView) findViewById(R.id.ivEditImagePhoto);
        paintView = (ImageView) findViewById(R.id.ivEditImagePaint);
        String photo = forMessage ? app.imageHelper.editImageString64 : app.imageHelper.editImageString64;
        String paint = forMessage ? app.imageHelper.editPaintString64 : app.imageHelper.editPaintString64;
        photoBitmap = app.imageHelper.fromBase64(photo, 1352, 1352, app.imageHelper.placeholderBitmap);
        Bitmap layer = app.imageHelper.fromBase64(paint, 1352, 1352, null);
        paintBitmap = layer != null ? layer.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBitmap);
        photoView.setImageBitmap(photoBitmap);
        paintView.setImageBitmap(paintBitmap);
        brush.setColor(themeColour);
        brush.setStrokeWidth(8f);
        brush.setStrokeCap(Paint.Cap.ROUND);
        if ("crop".equals(editMode)) {
            photoView.post(new ImageScaler(this, photoView));
            photoView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        moveImage(photoView.getTranslationX() + e.getRawX() - lastX,
                                photoView.getTranslationY() + e.getRawY() - lastY, photoView);
                    }
                    lastX = e.getRawX();
                    lastY = e.getRawY();
                    return true;
                }
            });
        } else if ("paint".equals(editMode)) {
            paintView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    float x = e.getX() * paintBitmap.getWidth() / Math.max(1, v.getWidth());
                    float y = e.getY() * paintBitmap.getHeight() / Math.max(1, v.getHeight());
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        paintCanvas.drawLine(lastX, lastY, x, y, brush);
                        paintView.invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                }
            });
        }
        findViewById(R.id.tbEditImageDone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ToggleButton) v).setChecked(false);
                done();
            }
        });
    }

    public void moveImage(float x, float y, ImageView view) {
        view.setTranslationX(x);
        view.setTranslationY(y);
    }

    /** The photo as the frame shows it: cropped to the frame after a zoom or move. */
    public Bitmap framedPhoto() {
        if (!"crop".equals(editMode) || photoView.getWidth() == 0) return photoBitmap;
        Bitmap framed = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.translate(photoView.getTranslationX(), photoView.getTranslationY());
        canvas.scale(photoView.getScaleX(), photoView.getScaleY(), photoView.getWidth() / 2f, photoView.getHeight() / 2f);
        photoView.getDrawable().draw(canvas);
        return framed;
    }

    public void done() {
        Bitmap photo = framedPhoto();
        try {
            if (forMessage && app.newMessageDialog != null) {
                app.newMessageDialog.setMessageImage(photo, false);
                app.newMessageDialog.setMessageImage(paintBitmap, true);
            } else if (forTask && app.taskDetailMenu != null) {
                app.taskDetailMenu.setSelectedImage(photo, false);
                app.taskDetailMenu.setSelectedImage(paintBitmap, true);
            }
        } catch (Exception e) {
            app.logError(TAG.concat(".done: "), e, null);
        }
        finish();
    }
}
