package app.ui;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The row around the wide icon toggle of the style dialog: a tap on the row does what a tap
 * on the toggle does (view mode 2).
 */
public class IconWideRowClickListener extends IconWideClickListener {

    public IconWideRowClickListener(PageControls holder) {
        super(holder);
    }
}
