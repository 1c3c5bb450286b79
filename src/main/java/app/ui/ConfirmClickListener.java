/*
 * Runs an optional action, then dismisses the owner's dialog. The action runs before the
 * dismissal, and a null action only closes the dialog.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

public class ConfirmClickListener implements View.OnClickListener {
    public final StoryEventMenuDialog owner;
    public final Runnable action;

    public ConfirmClickListener(StoryEventMenuDialog dialog, Runnable r) {
        this.owner = dialog;
        this.action = r;
    }

    @Override
    public void onClick(View view) {
        if (this.action != null) {
            this.action.run();
        }
        this.owner.dialog.dismiss();
    }
}
