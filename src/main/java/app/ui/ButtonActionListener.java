/*
 * Click handler that forwards any press on its view to the search-place dialog's
 * onEnterSearchPlace, ignoring which view was clicked.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class ButtonActionListener implements View.OnClickListener {
    public final SearchPlaceDialog target;

    public ButtonActionListener(SearchPlaceDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onEnterSearchPlace();
    }
}
