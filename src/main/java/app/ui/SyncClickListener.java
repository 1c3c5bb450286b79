/*
 * On click, starts a sync through the page's syncer if the main activity allows it, then refreshes
 * the item layout.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.PageControls;

public class SyncClickListener implements android.view.View.OnClickListener {

    public final PageControls owner;

    public SyncClickListener(PageControls owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.app.mainActivity.canSync(owner.syncer, 0))
            owner.syncer.sync();
        // Runs even when the sync was not allowed.
        owner.itemLayout.refresh();
    }

}
