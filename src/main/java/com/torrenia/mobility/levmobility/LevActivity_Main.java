package com.torrenia.mobility.levmobility;

import android.os.Bundle;

import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;

/**
 * The main screen: the group pages.
 */
public class LevActivity_Main extends LocaleActivity {
    public Lev_ThisApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        app.mainActivity = this;
        setContentView(R.layout.activity_main);
    }
}
