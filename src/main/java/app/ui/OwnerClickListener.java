package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.OwnerScreen;

/**
 * Closes owner.dialog. The field is read at click time, so it must be set before any click.
 */
public class OwnerClickListener implements android.view.View.OnClickListener {

    public final OwnerScreen owner;

    public OwnerClickListener(OwnerScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }

}
