package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The super-wide icon toggle of the style dialog: applies view mode 0 to the dialog's page,
 * refreshes the page when the mode was applied, and closes the dialog either way.
 */
public class IconShortSuperWideClickListener implements View.OnClickListener {
    public final PageControls holder;

    public IconShortSuperWideClickListener(PageControls holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        boolean success = holder.app.mainActivity.selectViewMode(holder.page, 0);
        if (success) {
            holder.page.refresh();
        }
        holder.dismiss();
    }
}
