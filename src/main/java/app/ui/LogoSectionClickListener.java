/*
 * Click handler for the logo area. It hides the overlay held by the factory's data source, logs
 * the press only when the app config is enabled, and then has the main screen's group sections
 * render their default layout.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.DialogFactory;

import core.AppLogger;

public class LogoSectionClickListener implements View.OnClickListener {
    public final DialogFactory activity;
    public final String sectionTag;

    public LogoSectionClickListener(DialogFactory activity, String tag) {
        this.activity = activity;
        this.sectionTag = tag;
    }

    @Override
    public void onClick(View v) {
        // The overlay is hidden first, so it is already gone if logging or rendering fails.
        activity.dataSource.overlay.setVisibility(View.GONE);
        if (activity.app.config.enabled) {
            activity.app.logEvent(
                    sectionTag,
                    "renderSectionsDefault via rlIco (LOGO)",
                    AppLogger.UI_LEVEL,
                    R.id.rlIco
            );
        }
        activity.mainScreen.groupSections.renderSectionsDefault();
    }
}
