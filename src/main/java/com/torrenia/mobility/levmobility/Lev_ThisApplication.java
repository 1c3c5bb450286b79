package com.torrenia.mobility.levmobility;

import android.app.Application;
import android.content.Context;

import app.ui.LocaleHelper;

/**
 * The application: it holds the app's state and its handles on the screens that are open.
 */
public class Lev_ThisApplication extends Application {
    public LevActivity_Start startScreen;
    public LevActivity_Main mainActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "Lev_ThisApplication"));
    }
}
