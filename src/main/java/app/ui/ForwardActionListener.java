/*
 * Click handler that dismisses the exit dialog's dialog, whichever view was pressed.
 */
package app.ui;

import android.view.View;

public class ForwardActionListener implements View.OnClickListener {
    public final ExitDialog host;

    public ForwardActionListener(ExitDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.dialog.dismiss();
    }
}
