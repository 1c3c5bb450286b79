package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.torrenia.mobility.levmobility.Lev_ThisApplication;

/**
 * The base of the app's activities: each one starts in the locale that LocaleHelper keeps, and
 * becomes the app's current activity while it is in front.
 */
public class LocaleActivity extends AppCompatActivity {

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
