/*
 * On click, marks the photo and paint image views as selected through the app's icon set. It then
 * writes each view's tag back into the builder's request as its image and paint strings.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ImageView;

public class RotatePhotoClickListener implements View.OnClickListener
    {
    public final TaskRowBuilder builder;
    public final ImageView photoView;
    public final ImageView paintView;

    public RotatePhotoClickListener(TaskRowBuilder builder, ImageView photoView, ImageView paintView)
        {
        this.builder = builder;
        this.photoView = photoView;
        this.paintView = paintView;
        }

    @Override
    public void onClick(View v)
        {
        builder.menu.app.iconSet.setSelected(photoView, true);
        builder.menu.app.iconSet.setSelected(paintView, true);
        // A view that showed no image keeps the null tag set by TaskRowBuilder, so its request
        // field becomes null here.
        builder.request.imageString = (String) photoView.getTag();
        builder.request.paintString = (String) paintView.getTag();
        }
    }
