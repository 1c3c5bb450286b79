package app.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torrenia.mobility.levmobility.Lev_ThisApplication;

/**
 * The base of the app's activities: each one starts in the locale that LocaleHelper keeps and in
 * the screen orientation of the settings, and becomes the app's current activity while it is in
 * front.
 */
public class LocaleActivity extends AppCompatActivity {

    /** The orientation the settings keep (app.screenOrientation: Portrait, Landscape or Sensor). */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = ((Lev_ThisApplication) getApplicationContext()).screenOrientation;
        setRequestedOrientation("Landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : "Sensor".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, getClass().getSimpleName()));
    }

    /** The activity in front is the one that asks for permissions and starts other screens. */
    @Override
    protected void onResume() {
        super.onResume();
        ((Lev_ThisApplication) getApplicationContext()).currentActivity = this;
    }
}
