package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.GroupLinkDetailDialog;

/** The back button of the group link details: closes them. */
public class BackButtonListener implements DialogInterface.OnClickListener {
    public final GroupLinkDetailDialog menu;

    public BackButtonListener(GroupLinkDetailDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        menu.close();
    }
}
