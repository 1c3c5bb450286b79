package app.ui;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The row around the super-wide icon toggle of the style dialog: a tap on the row does what a tap
 * on the toggle does (view mode 0).
 */
public class IconShortSuperWideRowClickListener extends IconShortSuperWideClickListener {

    public IconShortSuperWideRowClickListener(PageControls holder) {
        super(holder);
    }
}
