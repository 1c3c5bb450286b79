/*
 * Click handler that refreshes the host only when the access checker's isAllowed(host, 2) returns
 * true, and dismisses the page dialog on every click either way.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.PageControls;

public class ActionClickListener2 implements android.view.View.OnClickListener {
    public final PageControls pageControls;

    @Override
    public void onClick(View view)
    {
        if(pageControls.app.accessChecker.isAllowed(pageControls.host, 2))
            pageControls.host.refresh();
        pageControls.pageDialog.dismiss();
    }

    public ActionClickListener2(PageControls pagecontrols)
    {
        pageControls = pagecontrols;
    }
}
