/*
 * On click, hides the given layout and then asks the task menu to render its tasks again.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.levmobility.TaskDetailMenu;

public class HideAndNotifyClickListener implements View.OnClickListener {
    public final TaskDetailMenu owner;
    public final LinearLayout layout;

    public HideAndNotifyClickListener(TaskDetailMenu owner, LinearLayout ll) {
        this.owner = owner;
        this.layout = ll;
    }

    @Override
    public void onClick(View view) {
        this.layout.setVisibility(View.GONE);
        this.owner.renderTasks();
    }
}
