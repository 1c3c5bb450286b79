/*
 * Forwards a dialog button press to the owner's filter text, so it runs the same click handler as
 * tapping that text.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

public class PerformClickDialogListener implements DialogInterface.OnClickListener {
    public final StoryEventMenuDialog owner;

    public PerformClickDialogListener(StoryEventMenuDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.filterText.performClick();
    }
}
