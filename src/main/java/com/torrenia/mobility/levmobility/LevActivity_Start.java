package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;

/**
 * The launcher: the start screen, from which the main screen opens.
 */
public class LevActivity_Start extends LocaleActivity {
    public Lev_ThisApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        app.startScreen = this;
        setContentView(R.layout.activity_start);
        findViewById(R.id.tbStartMain).setOnClickListener(this::openMain);
    }

    public void openMain(View view) {
        startActivity(new Intent(this, LevActivity_Main.class));
    }
}
