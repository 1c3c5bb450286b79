/*
 * Fills a place-selection dialog's grid with one tile per place row from a cursor, and runs as a
 * Runnable. It clears the grid and reads up to count rows through the place table adapter. Each
 * row gets a tile with a colour swatch and a toggle that carries the row as its tag. Pressing a
 * tile stores the row as the selected map row, posts the dialog's onDone callback after 150 ms and
 * dismisses the dialog. Afterwards the tiles are invalidated and the grid is made visible.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

public class PlaceListRenderer implements Runnable {

    public final SelectPlaceDialog holder;
    public final String logTag;
    public final int count;
    public final Cursor cursor;
    public final ActionStore.PlaceTable adapter;

    public PlaceListRenderer(SelectPlaceDialog listRenderer, String logTagParam, int countParam, Cursor cursorParam, ActionStore.PlaceTable adapterParam)
    {
        holder = listRenderer;
        logTag = logTagParam;
        count = countParam;
        cursor = cursorParam;
        adapter = adapterParam;
    }

    //=====================================================================================

    @Override
    public void run() {

        // Does nothing when the main activity is gone.
        if (holder.app.mainActivity == null) return;

        try {
            LayoutInflater inflater = LayoutInflater.from(holder.context);

            // Old tiles are removed without requesting a layout; the grid is invalidated at the
            // end.
            holder.placesGrid.removeAllViewsInLayout();

            // An empty cursor leaves the grid empty and its visibility unchanged.
            if (cursor.moveToFirst()) {
                for (int counter = 0; counter < count; counter++) {
                    ActionStore.PlaceTable.PlaceEntry row = adapter.readRow(cursor);
                    // A null row ends the whole run and skips the invalidation and visibility
                    // steps below.
                    if (row == null)
                        return;

                    // rowIndex is the zero-based position of the tile in the grid.
                    row.rowIndex = counter;

                    final LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.list_item_place, null);
                    holder.placesGrid.addView(itemLayout);

                    final LinearLayout placeLayout = (LinearLayout) itemLayout.findViewById(R.id.llPlace);
                    placeLayout.setVisibility(View.VISIBLE);

                    TextView colourView = ((TextView) itemLayout.findViewById(R.id.txtPlaceColour));
                    // The colour index falls back to 0 when it is null, negative or past the icon
                    // table. For example, with 8 icons, 9 becomes 0 and 3 stays 3.
                    int colourIndex = (row.colourIndex == null ? 0 : (int) (long) row.colourIndex);
                    if (colourIndex < 0)
                        colourIndex = 0;

                    if (colourIndex >= holder.app.iconSet.icons.length)
                        colourIndex = 0;
                    holder.app.styleButton(colourView, holder.app.iconSet.icons[colourIndex]);

                    ToggleButton placeButton = (ToggleButton) itemLayout.findViewById(R.id.tbPlace);
                    holder.app.setButtonState(placeButton, row.placeIcon);
                    placeButton.setText(row.placeName);
                    placeButton.setTextOn(row.placeName);
                    placeButton.setTextOff(row.placeName);
                    // The row rides on the button's tag and the button on the layout's tag, so
                    // either view leads to the row.
                    placeButton.setTag(row);
                    placeLayout.setTag(placeButton);

                    placeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ToggleButton placeButton = (ToggleButton)v;
                            ActionStore.PlaceTable.PlaceEntry placeRow = (ActionStore.PlaceTable.PlaceEntry)placeButton.getTag();

                            // Remember the chosen place and run the callback after a short delay
                            if (holder.onDone != null)
                            {
                                // onDone is posted only when it is set; the dismiss below runs
                                // either way.
                                holder.dialog.buttonPositive.setEnabled(false);
                                holder.app.mapState.selectedRow = placeRow;
                                holder.selectPlaceView.invalidate();
                                holder.selectPlaceView.postDelayed(holder.onDone, 150);
                            }

                            holder.dialog.dismiss();
                        }
                    });

                    // Stops early when the cursor runs out before count rows.
                    if (!cursor.moveToNext())
                        break;

                }

                holder.placesGrid.setTag(null);

                // Invalidates the child tiles by position, from 0 to count - 1.
                for (int counter = 0; counter < count; counter++) {
                    View placeTile = holder.placesGrid.getChildAt(counter);
                    placeTile.invalidate();
                }

                holder.placesGrid.setVisibility(View.VISIBLE);
                holder.placesGrid.invalidate();
            }
        }
        catch(Exception ex)
        {
            // Logging the error is itself guarded. If it throws, that second exception is logged
            // under a different tag.
            try {
                holder.app.logError(logTag.concat("vroot.post.run inner: "), ex, null);
            }
            catch (Exception ex2)
            {
                holder.app.logError(logTag.concat("vroot.post.run: "), ex2, null);
            }
        }
    }

}
