/*
 * Click handler that unchecks the clicked view, which must be a ToggleButton, and selects page 0;
 * ToggleOnClickListener differs only in selecting page 1.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;
import com.torrenia.mobility.levmobility.PageControls;

public class ToggleOffClickListener implements android.view.View.OnClickListener {
    public final PageControls pageControls;

    @Override
    public void onClick(View view)
    {
        ((ToggleButton)view).setChecked(false);
        pageControls.selectPage(0);
    }

    public ToggleOffClickListener(PageControls pagecontrols)
    {
        pageControls = pagecontrols;
    }
}
