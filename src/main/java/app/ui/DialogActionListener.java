/*
 * Dialog button handler that calls confirm() on the page controls, whichever button index the
 * dialog passes in.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.PageControls;

public class DialogActionListener implements DialogInterface.OnClickListener {
    public final PageControls target;


    public DialogActionListener(PageControls target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        target.confirm();
    }
}
