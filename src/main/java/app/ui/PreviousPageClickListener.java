/*
 * Moves the main activity one page back by asking it to show currentPage - 1; from page 3 it
 * requests page 2.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.LevActivity_Main;

public class PreviousPageClickListener implements View.OnClickListener {
    public final LevActivity_Main owner;

    public PreviousPageClickListener(LevActivity_Main levActivity_Main) {
        this.owner = levActivity_Main;
    }

    @Override
    public void onClick(View view) {
        this.owner.showPage(this.owner.currentPage - 1);
    }
}
