package app.ui;

import com.torrenia.mobility.levmobility.PageControls;

/**
 * The row around the normal icon toggle of the style dialog: a tap on the row does what a tap
 * on the toggle does (view mode 3).
 */
public class IconNormalRowClickListener extends IconNormalClickListener {

    public IconNormalRowClickListener(PageControls holder) {
        super(holder);
    }
}
