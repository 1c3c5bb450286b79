/*
 * Click handler that dismisses the view-mode dialog held by its holder, whichever view was
 * pressed.
 */
package app.ui;

import android.view.View;

public class HolderActionClickListener implements View.OnClickListener {
    public final ViewModeDialog holder;

    public HolderActionClickListener(ViewModeDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.dialog.dismiss();
    }
}
