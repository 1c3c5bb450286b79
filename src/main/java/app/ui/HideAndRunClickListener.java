/*
 * On click, hides the given view and layout, then runs the action. The action must be non-null,
 * because it is run without a check.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.levmobility.TaskDetailMenu;

public class HideAndRunClickListener implements View.OnClickListener {
    public final View view;
    public final LinearLayout layout;
    public final Runnable action;

    public HideAndRunClickListener(TaskDetailMenu owner, View view, LinearLayout ll, Runnable r) {
        this.view = view;
        this.layout = ll;
        this.action = r;
    }

    @Override
    public void onClick(View view) {
        this.view.setVisibility(View.GONE);
        this.layout.setVisibility(View.GONE);
        this.action.run();
    }
}
