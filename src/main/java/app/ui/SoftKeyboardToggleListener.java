/*
 * Click handler that toggles the soft keyboard for the search-place dialog and hides its error
 * text.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class SoftKeyboardToggleListener implements View.OnClickListener {
    public final SearchPlaceDialog target;

    public SoftKeyboardToggleListener(SearchPlaceDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) target.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling happens only when the input method manager reports an active view. SHOW_FORCED
        // applies when showing, and HIDE_IMPLICIT_ONLY limits hiding to a keyboard that was shown
        // implicitly.
        if (inputManager.isActive()) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // The error text is hidden whether or not the keyboard was toggled.
        target.errorText.setVisibility(View.GONE);
    }
}
