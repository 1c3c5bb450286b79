/*
 * Click handler identical in effect to CloseClickListener: any click calls the owning
 * SearchPlaceDialog's onEnterSearchPlace, and the clicked view is ignored.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class DismissClickListener implements android.view.View.OnClickListener {
    public final SearchPlaceDialog searchPlaceDialog;

    @Override
    public void onClick(View view)
    {
        searchPlaceDialog.onEnterSearchPlace();
    }

    public DismissClickListener(SearchPlaceDialog searchplacedialog)
    {
        searchPlaceDialog = searchplacedialog;
    }
}
