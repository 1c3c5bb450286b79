/*
 * Click handler that resets the search-place dialog and then fires the parent screen's action
 * button.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class ResetClickListener2 implements View.OnClickListener {
    public final SearchPlaceDialog target;

    public ResetClickListener2(SearchPlaceDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // The toggle and error text are cleared first, so the action button's listener, which
        // performClick runs synchronously, sees the reset state.
        target.placeToggle.setChecked(false);
        target.errorText.setVisibility(View.GONE);
        target.parentScreen.actionButton.performClick();
    }
}
