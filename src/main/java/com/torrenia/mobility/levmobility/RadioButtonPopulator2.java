/*
 * Runnable that rebuilds the journey dialog's place list from a cursor. It creates one radio
 * button per row, copying the typeface, colour, size, layout params and padding of the dialog's
 * existing place radio. The place table turns the cursor's current row into an entry, and that
 * entry is stored on each button. Clicking a button copies the entry into the dialog's goto
 * fields, hides the list and re-renders the journey fields. Any exception is logged, not thrown.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Fills the journey list of the owning dialog with one radio button per cursor row,
 * styled like the dialog's place radio button.
 */
public class RadioButtonPopulator2 implements Runnable {

  public final JourneyDialog owner;
  public final int count;
  public final Cursor cursor;
  public final ActionStore.PlaceTable rowSource;
  public final String logTag;

  /**
   * Instantiates a new radio button populator.
   */
  public RadioButtonPopulator2(JourneyDialog owner, int count, Cursor cursor, ActionStore.PlaceTable tinyDb, String logTag) {
    this.owner = owner;
    this.count = count;
    this.cursor = cursor;
    this.rowSource = tinyDb;
    this.logTag = logTag;
  }

  @Override
  public void run() {

    try {
      Typeface typeface = owner.placeRadio.getTypeface();
      int textColor = owner.placeRadio.getCurrentTextColor();
      float textSize = owner.placeRadio.getTextSize();
      // getTextSize returns pixels, so the size is set in pixels.
      // Every created button shares this one LayoutParams instance with placeRadio.
      ViewGroup.LayoutParams layoutParams = owner.placeRadio.getLayoutParams();

      int left = owner.placeRadio.getPaddingLeft();
      int right = owner.placeRadio.getPaddingRight();
      int padding = owner.placeRadio.getPaddingTop();
      int bottom = owner.placeRadio.getPaddingBottom();

      Context context = owner.host.dialog.getContext();
      RadioButton radioButton;
      // Old buttons are removed first so repeated runs do not stack duplicates. An empty cursor
      // returns just after this, which leaves the list empty and skips renderJourneyFields.
      owner.journeyListLayout.removeAllViewsInLayout();
      if (!cursor.moveToFirst()) {
        return;
      }
      // At most count rows become buttons, and the loop breaks early when the cursor runs out. For
      // example, count 10 with a 3-row cursor adds 3 buttons. A null entry returns at once,
      // skipping invalidate and renderJourneyFields.
      for (int i = 0; i < count; i++) {
        ActionStore.PlaceTable.PlaceEntry rowItem = rowSource.fromCursor(cursor);
        if (rowItem == null) {
          return;
        }
        rowItem.position = i;

        radioButton = new RadioButton(context);
        radioButton.setTypeface(typeface);
        radioButton.setTextColor(textColor);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setPadding(left, padding, right, bottom);
        radioButton.setText(rowItem.name
        );

        // A row whose type equals the dialog's current goto type becomes the selected place button
        // but is not checked here; every other row is explicitly unchecked. If several rows match,
        // the last one wins.
        if (owner.gotoType.longValue() == rowItem.type.longValue()) {
          owner.selectedGotoRadio =  owner.gotoPlaceRadio;
          owner.selectedPlaceRadio = radioButton;
        } else {
          radioButton.setChecked(false);
        }

        radioButton.setTag(rowItem);
        // The handler reads the entry back from the view tag, so each button acts on its own row.
        radioButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RadioButton radio = (RadioButton) view;
            ActionStore.PlaceTable.PlaceEntry rowItem = (ActionStore.PlaceTable.PlaceEntry) radio.getTag();
            owner.gotoType = rowItem.type;
            owner.gotoPlaceName = rowItem.name;
            owner.gotoPlaceAddress = rowItem.address;
            owner.gotoPlaceRef = rowItem.reference;
            owner.gotoPlaceKey = rowItem.key;

            owner.freeTextNextPlaceEdit.setVisibility(View.GONE);

            owner.selectedGotoRadio = owner.gotoPlaceRadio;
            owner.selectedPlaceRadio = radio;
            // The press on fromPlaceText is simulated before the list is hidden and the fields are
            // redrawn.
            owner.fromPlaceText.performClick();
            owner.journeyListLayout.setVisibility(View.GONE);

            owner.renderJourneyFields();
          }
        });
        owner.journeyListLayout.addView(radioButton);
        if (!cursor.moveToNext()) {break;}
      }
      owner.journeyListLayout.invalidate();
      owner.renderJourneyFields();

    } catch (Exception ex) {
      // A failure part way leaves the buttons added so far in the list.
      owner.app.logError(logTag, ex, null);
    }
  }
}
