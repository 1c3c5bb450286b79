/*
 * Holds the views of a tip menu dialog and registers itself with the application. The constructor
 * takes the app context from LocaleHelper.appContext, caches its resources and the app
 * preferences, clears tipItem and stores the instance on the application. No view field is
 * assigned here, so each one stays null until other code sets it.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;

// Holds the views of the tip menu dialog and registers itself with the application
public class TipMenuDialog {

    // android values
    public Context context;
    public Resources resources;

    // LevMobility values
    public final Lev_ThisApplication app;
    public final AppPreferences appPreferences;

    // dialog views
    public ToggleButton tipToggleJ;
    public View tipRoot;

    public TextView tipLabel;
    public TextView tipTitle;
    public LinearLayout tipSection;
    public LinearLayout tipContainer;
    public LevActivity_Main.PageState menuHolder;
    public AlertDialogWrapper dialog;
    /**
     * A group member; the constructor sets it to null.
     */
    public TaskData.GroupStore.GroupMember tipItem;
    public ToggleButton groupEditToggle;
    public ToggleButton memberMeEditToggle;
    public ToggleButton styleToggle;
    public CheckBox showTipMenuCheck;
    public ToggleButton myGroupPageToggle;
    public ToggleButton tipToggleM;
    public ToggleButton trackingToggle;
    public ToggleButton journeyToggle;
    public ToggleButton gotoPlaceToggle;
    public ToggleButton tipToggleQ;
    public ToggleButton tipToggleR;
    public ToggleButton groupMapToggle;
    public ToggleButton addPlaceToggle;
    public ToggleButton addMemberToggle;
    public ToggleButton tipToggleW;
    public ToggleButton tipToggleX;
    public ToggleButton absTimestampsToggle;
    public ToggleButton groupCreditToggle;
    // the tracking panel's toggles and avatars
    public ToggleButton tipToggle;
    public ToggleButton viewModeToggle;
    public ToggleButton unreadToggle;
    public ImageView avatarView;
    public ImageView secondAvatarView;


    // ----------------------------------------------------------------------------------------------
    // Ctor

    public TipMenuDialog() {
        // The app is the context's application object cast to Lev_ThisApplication; any other
        // application class would throw ClassCastException here.
        final String logTag = "Dialog_TipMenu" + ".NEW: ";
        this.context = LocaleHelper.appContext;
        this.resources = context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        appPreferences = app.preferences;
        tipItem = null;
        // Registering on the app replaces any earlier instance it held.
        app.tipMenuDialog = this;
    }

}
