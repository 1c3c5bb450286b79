/*
 * Click listener that dismisses the dialog held by the GroupLinkDetailDialog given at
 * construction, whichever view was clicked.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.GroupLinkDetailDialog;

public class OwnerClickListener implements android.view.View.OnClickListener {

    public final GroupLinkDetailDialog owner;

    public OwnerClickListener(GroupLinkDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }

}
