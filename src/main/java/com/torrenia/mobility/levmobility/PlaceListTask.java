package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Fills the place list of the goto-place dialog with one radio button per cursor row (at most
 * count rows), styled like the dialog's place radio button. Each button's tag is its PlaceEntry;
 * the row whose place is the dialog's gotoType becomes the selected place. Clicking a button makes
 * its place the goto destination. (RadioButtonPopulator2 does the same for the journey dialog.)
 */
public class PlaceListTask implements Runnable {
    public final SelectGotoPlaceDialog owner;
    public final int count;
    public final Cursor cursor;
    public final ActionStore.PlaceTable table;
    public final String logTag;

    public PlaceListTask(SelectGotoPlaceDialog owner, int count, Cursor cursor, ActionStore.PlaceTable table, String logTag) {
        this.owner = owner;
        this.count = count;
        this.cursor = cursor;
        this.table = table;
        this.logTag = logTag;
    }

    @Override
    public void run() {
        try {
            Typeface typeface = owner.placeRadio.getTypeface();
            int textColor = owner.placeRadio.getCurrentTextColor();
            // getTextSize is in pixels, so the size is set in pixels.
            float textSize = owner.placeRadio.getTextSize();
            ViewGroup.LayoutParams layoutParams = owner.placeRadio.getLayoutParams();
            Context context = owner.dialog.dialog.getContext();

            owner.placeListLayout.removeAllViewsInLayout();
            if (!cursor.moveToFirst()) {
                return;
            }
            for (int i = 0; i < count; i++) {
                ActionStore.PlaceTable.PlaceEntry entry = table.readRow(cursor);
                if (entry == null) {
                    return;
                }
                entry.position = i;
                RadioButton radio = new RadioButton(context);
                radio.setTypeface(typeface);
                radio.setTextColor(textColor);
                radio.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                radio.setLayoutParams(layoutParams);
                radio.setPadding(owner.placeRadio.getPaddingLeft(), owner.placeRadio.getPaddingTop(),
                        owner.placeRadio.getPaddingRight(), owner.placeRadio.getPaddingBottom());
                radio.setText(entry.label);
                if (owner.gotoType != null && entry.id != null && owner.gotoType.longValue() == entry.id.longValue()) {
                    owner.selectedRadio = owner.gotoPlaceRadio;
                    owner.selectedPlaceRadio = radio;
                }
                radio.setTag(entry);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RadioButton clicked = (RadioButton) view;
                        ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) clicked.getTag();
                        owner.gotoType = place.id;
                        owner.freeTextEdit.setVisibility(View.GONE);
                        owner.selectedRadio = owner.gotoPlaceRadio;
                        owner.selectedPlaceRadio = clicked;
                        owner.placeListLayout.setVisibility(View.GONE);
                        owner.renderFields();
                    }
                });
                owner.placeListLayout.addView(radio);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            owner.placeListLayout.invalidate();
            owner.renderFields();
        } catch (Exception e) {
            owner.app.logError(logTag, e, null);
        }
    }
}
