/*
 * Click handler that resets the clicked ToggleButton to unchecked after the click has toggled it,
 * then selects page 1 of PageControls.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;
import com.torrenia.mobility.levmobility.PageControls;

public class ToggleOnClickListener implements android.view.View.OnClickListener {
    public final PageControls pageControls;

    @Override
    public void onClick(View view)
    {
        ((ToggleButton)view).setChecked(false);
        pageControls.selectPage(1);
    }

    public ToggleOnClickListener(PageControls pagecontrols)
    {
        pageControls = pagecontrols;
    }
}
