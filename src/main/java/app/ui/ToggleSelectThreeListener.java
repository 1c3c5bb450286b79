/*
 * Click handler that uses a toggle button as a momentary button: it unchecks the toggle right away
 * and then calls select(3) on the page controls.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.levmobility.PageControls;

public class ToggleSelectThreeListener implements View.OnClickListener {
    public final PageControls target;

    public ToggleSelectThreeListener(PageControls target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ((ToggleButton) view).setChecked(false);
        target.select(3);
    }
}
