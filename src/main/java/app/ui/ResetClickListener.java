/*
 * Click handler that dismisses the SearchPlaceDialog's parentScreen rather than calling
 * onEnterSearchPlace as the close and dismiss listeners do.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class ResetClickListener implements android.view.View.OnClickListener {
    public final SearchPlaceDialog searchPlaceDialog;

    @Override
    public void onClick(View view)
    {
        searchPlaceDialog.parentScreen.dismiss();
    }

    public ResetClickListener(SearchPlaceDialog searchplacedialog)
    {
        searchPlaceDialog = searchplacedialog;
    }
}
