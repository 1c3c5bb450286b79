/*
 * Moves the main activity one page forward by asking it to show currentPage + 1; from page 3 it
 * requests page 4.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.LevActivity_Main;

public class NextPageClickListener implements View.OnClickListener {
    public final LevActivity_Main owner;

    public NextPageClickListener(LevActivity_Main levActivity_Main) {
        this.owner = levActivity_Main;
    }

    @Override
    public void onClick(View view) {
        this.owner.showPage(this.owner.currentPage + 1);
    }
}
