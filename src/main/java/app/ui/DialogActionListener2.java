/*
 * Click handler that closes the service action dialog's alert and does nothing else.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.ServiceActionDialog;

public class DialogActionListener2 implements View.OnClickListener {
    public final ServiceActionDialog dialog;

    public DialogActionListener2(ServiceActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.alert.dismiss();
    }
}
