package com.torrenia.mobility.levmobility;

import android.util.DisplayMetrics;

/**
 * The screen measures a dialog is rendered with, taken when the dialog is built: the display
 * metrics and the application (LocaleDialog keeps one as its renderer).
 */
public class UiRenderer {
    public final DisplayMetrics metrics;
    public final Lev_ThisApplication app;

    public UiRenderer(DisplayMetrics metrics, Lev_ThisApplication app) {
        this.metrics = metrics;
        this.app = app;
    }
}
