/*
 * Click handler that passes the clicked toggle button to the application's refreshOptionButton, so
 * the application updates it after its checked state has changed.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class ToggleStateListener implements View.OnClickListener {
    public final SearchPlaceDialog target;

    public ToggleStateListener(SearchPlaceDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // The cast requires this listener to be attached only to a ToggleButton.
        ToggleButton toggleButton = (ToggleButton) view;
        target.app.refreshOptionButton(toggleButton);
    }
}
