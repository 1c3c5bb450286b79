package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class AddMemberClickListener
  implements View.OnClickListener
{
  public final TipMenuDialog owner;
  public final String logTag;

  public AddMemberClickListener(TipMenuDialog owner, String logTag)
  {
    this.owner = owner;
    this.logTag = logTag;
  }

  /**
   * Opens the right menu, then checks the details toggle after 750 ms and clicks it after 1500 ms.
   * Both delays count from this press, and the "tip" hint is set before the dialog closes.
   */
  @Override
  public void onClick(View view) 
  {
    owner.app.logEvent(logTag, "pressed tbAddMember",
    		AppLogger.USER_ACTION, R.id.tbAddMember);
    owner.addMemberToggle.setChecked(false);
    owner.menuHolder.memberMenu.detailsToggle.setHint("tip");
    owner.dialog.dismiss();
    LevActivity_Main main = owner.app.mainActivity;
    main.drawerLayout.openDrawer(main.rightMenu, true);
    owner.app.mainActivity.drawerLayout.invalidate();
    owner.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
		public void run() {
		    owner.menuHolder.memberMenu.detailsToggle.setChecked(true);
		}
	}
	, 750);
    owner.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
		public void run() {
		    owner.menuHolder.memberMenu.detailsToggle.performClick();
		}
	}
	, 1500);
  }
}
