package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

/**
 * The story event menu filters by the event's member or by its other member, not both: checking
 * the other member's toggle unchecks the member's (ClearCheckClickListener does the reverse).
 */
public class ExclusiveToggleClick implements View.OnClickListener {
    public final StoryEventMenuDialog owner;

    public ExclusiveToggleClick(StoryEventMenuDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.objectMemberToggle.isChecked()) {
            this.owner.memberToggle.setChecked(false);
        }
    }
}
