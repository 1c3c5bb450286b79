/*
 * Click handler that swaps the exit dialog's prompt for its edit layout. It unchecks the clicked
 * toggle, hides the prompt text and the change-it toggle, and shows the edit layout.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleVisibilityListener implements View.OnClickListener {
    public final ExitDialog host;

    public ToggleVisibilityListener(ExitDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ((ToggleButton) view).setChecked(false);
        host.promptText.setVisibility(View.GONE);
        host.changeItToggle.setVisibility(View.GONE);
        host.exitAskEditLayout.setVisibility(View.VISIBLE);
    }
}
