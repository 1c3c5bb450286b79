package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The neutral button of the style dialog: closes the dialog, through PageControls.dismiss so that
 * a sort order changed meanwhile is applied to the page.
 */
public class StyleNeutralClickListener implements DialogInterface.OnClickListener {
    public final PageControls owner;

    public StyleNeutralClickListener(PageControls owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
