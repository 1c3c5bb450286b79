/*
 * Back button for a group-settings section: it logs the press, unchecks the button and rebuilds
 * the default sections.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class TasksBackClickListener
  implements View.OnClickListener
{
  public final DialogFactory.GroupSettingsSection parent;
  public final String logTag;

  public TasksBackClickListener(DialogFactory.GroupSettingsSection parent, DialogFactory dialogFactory, String logTag)
  {
    this.parent = parent;
    this.logTag = logTag;
  }

  @Override
  public void onClick(View view) {
    parent.outer.app.logEvent(logTag, "pressed tbTasksBack", 
        AppLogger.USER_ACTION, R.id.tbTasksBack);
    parent.backButton.setChecked(false);
    // Only an expanded section triggers the re-render; a collapsed one just has its button
    // unchecked.
    if (parent.expanded)
      parent.outer.renderDefaultSections();
  }
}
