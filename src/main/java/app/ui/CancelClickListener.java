/*
 * Dialog click listener that sends every button press, whatever its which value, to the owning
 * PageControls' handleCancel.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.PageControls;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final PageControls owner;
    public CancelClickListener(PageControls o) {
        this.owner = o;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.handleCancel();
    }
}
