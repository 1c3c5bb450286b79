package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities: each one starts in the locale that LocaleHelper keeps.
 */
public class LocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, getClass().getSimpleName()));
    }
}
