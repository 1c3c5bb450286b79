package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.GroupLinkDetailDialog;

/** The negative button of the group link details: closes them. */
public class NegativeButtonListener implements View.OnClickListener {
    public final GroupLinkDetailDialog menu;

    public NegativeButtonListener(GroupLinkDetailDialog menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.close();
    }
}
