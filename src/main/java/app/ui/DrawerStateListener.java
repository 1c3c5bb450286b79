/*
 * Keeps the main activity in step with its navigation drawer on every drawer state change.
 */
package app.ui;

import androidx.drawerlayout.widget.DrawerLayout;

import com.torrenia.mobility.levmobility.LevActivity_Main;

public class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {

    public final LevActivity_Main activity;

    public DrawerStateListener(LevActivity_Main activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        final String tag = "LevActivity_Main".concat(".onCreate: onDrawerStateChanged:");

        // 0 is DrawerLayout's idle state. Once the drawer settles, the switch is reset to the
        // saved drawerChecked setting.
        if (newState == 0) {
            activity.drawerSwitch.setChecked(activity.app.settings.drawerChecked);
        }

        // Refresh runs on every state change, idle or not, but only once the activity reports
        // ready.
        if (activity.isReady()) {
            activity.refresh();
        }
    }

}
