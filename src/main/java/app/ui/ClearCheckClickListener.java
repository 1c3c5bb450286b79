/*
 * On click, if the owner dialog's memberToggle is checked, unchecks its objectMemberToggle, so
 * this click never leaves both checked.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

public class ClearCheckClickListener implements View.OnClickListener {
    public final StoryEventMenuDialog owner;

    public ClearCheckClickListener(StoryEventMenuDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.memberToggle.isChecked()) {
            this.owner.objectMemberToggle.setChecked(false);
        }
    }
}
