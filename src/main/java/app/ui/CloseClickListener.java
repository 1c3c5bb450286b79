/*
 * Click handler that forwards every click to the owning SearchPlaceDialog's onEnterSearchPlace and
 * ignores which view was clicked, so it acts exactly like DismissClickListener.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.SearchPlaceDialog;

public class CloseClickListener implements android.view.View.OnClickListener {
    public final SearchPlaceDialog searchPlaceDialog;

    public CloseClickListener(SearchPlaceDialog searchplacedialog)
    {
        searchPlaceDialog = searchplacedialog;
    }

    @Override
    public void onClick(View view)
    {
        searchPlaceDialog.onEnterSearchPlace();
    }
}
