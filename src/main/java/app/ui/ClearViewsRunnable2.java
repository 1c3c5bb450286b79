/*
 * Runnable that clears every child of the goto-place dialog's place list and then has the dialog
 * render its fields again.
 */
package app.ui;

import com.torrenia.mobility.levmobility.SelectGotoPlaceDialog;

public class ClearViewsRunnable2 implements Runnable {
    public final SelectGotoPlaceDialog target;

    public ClearViewsRunnable2(SelectGotoPlaceDialog target) {
        this.target = target;
    }

    @Override
    public void run() {
        // removeAllViewsInLayout removes the children without requesting a new layout pass.
        target.placeListLayout.removeAllViewsInLayout();
        target.renderFields();
    }
}
