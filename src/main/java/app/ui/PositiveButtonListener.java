package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.GroupLinkDetailDialog;

/** The positive button of the group link details: closes them. */
public class PositiveButtonListener implements View.OnClickListener {
    public final GroupLinkDetailDialog menu;

    public PositiveButtonListener(GroupLinkDetailDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.close();
    }
}
