/*
 * Reloads a page's members from the local store, but only while the main screen exists, and logs
 * any failure under the given tag.
 */
package com.torrenia.mobility.levmobility;

public class MembersReloadRunnable implements Runnable
{
	public final PageFragment    owner;
	public final String          tag;

	public MembersReloadRunnable(PageFragment owner, String tag)
	{
		this.owner = owner;
		this.tag = tag;
	}

	@Override
	public void run()
	{

		if (this.owner.app.mainActivity == null)
			return;

		try
		{
			if (this.owner.listAdapter != null)
			{
				if (this.owner.groupState.views.memberGrid.listState.active)
				{
					this.owner.setRefreshing(true);
					// Any pending page load is dropped and posted again 200 ms later, so a burst
					// of reloads gives one load.
					this.owner.refresher.delay(200);
				}
				PageFragment.reloadMembers(this.owner);
			}
		}
		catch (Exception e)
		{
			this.owner.app.logError(tag, e, null);
		}
		this.owner.setRefreshing(false);
	}
}
