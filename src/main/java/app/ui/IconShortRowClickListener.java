package app.ui;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The row around the short icon toggle of the style dialog: a tap on the row does what a tap
 * on the toggle does (view mode 1).
 */
public class IconShortRowClickListener extends IconShortClickListener {

    public IconShortRowClickListener(PageControls holder) {
        super(holder);
    }
}
