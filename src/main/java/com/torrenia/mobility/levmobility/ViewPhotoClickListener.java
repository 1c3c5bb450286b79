/*
 * Opens the image editing activity for the builder's request. The image and paint strings go
 * through the shared editImage and editPaint fields of the app's icon set, which are set before
 * the activity starts. The intent extras carry only fixed text and the menu's theme colour.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;

public class ViewPhotoClickListener implements View.OnClickListener
    {
    public final TaskRowBuilder builder;

    public ViewPhotoClickListener(TaskRowBuilder builder)
        {
        this.builder = builder;
        }

    @Override
    public void onClick(View v)
        {
        Intent intent = new Intent(builder.menu.context, LevActivityFrag_EditImage.class);
        builder.menu.app.iconSet.editImage = builder.request.imageString;
        builder.menu.app.iconSet.editPaint = builder.request.paintString;
        intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
        intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");
        intent.putExtra("MyThemeColour", builder.menu.themeColour);
        builder.menu.app.mainActivity.startActivity(intent);
        }
    }
