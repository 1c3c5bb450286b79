/*
 * Builds the logo-and-version header for a screen, either from views already inside a container or
 * from a newly inflated layout that is then appended to it. All work happens in the constructor.
 * It makes sure the application data is loaded, picks one logo size from the screen width, wires
 * the application name to reveal or hide the build and ADUID lines, and fills the text views from
 * application fields. If the data cannot be loaded it returns early, leaving the view fields null
 * and adding nothing to the container.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

import core.AppPreferences;

import java.util.Locale;

public class LogoHeader {
    public final Lev_ThisApplication app;
    public final AppPreferences prefs;
    public ViewGroup container;
    public ImageView logo64View;
    public ImageView logo96View;
    public ImageView logo128View;
    public TextView appNameView;
    public TextView appVersionView;
    public TextView revisedVersionView;
    /** The name LogoSectionClickListener uses for revisedVersionView, the build text shown over the logo. */
    public TextView overlay;
    public TextView aduidView;


    /**
     * insertInto chooses between looking up the header views inside c and inflating
     * R.layout.logo_version to add to c at the end. showVersionText sets the starting visibility
     * of the build and ADUID lines.
     */
    public LogoHeader(LocaleActivity activity, ViewGroup c, boolean hasRoundIcon, boolean insertInto, boolean showVersionText) {
        final String logTag = "LogoVersion".concat(".NEW: ");
        final Context appContext = LocaleHelper.appContext;
        final Resources res = appContext.getResources();
        this.app = (Lev_ThisApplication) appContext.getApplicationContext();
        this.prefs = app.preferences;
        final LayoutInflater inflater = LayoutInflater.from(appContext);
        this.container = c;
        ViewGroup v = c;
        // When inserting, v is a detached layout, and c is only changed by the addView at the end,
        // after every view is filled.
        if (insertInto) {
            v = (LinearLayout) inflater.inflate(R.layout.logo_version, null);
        }

        // Data is loaded on demand. A load failure is logged and the constructor stops, so no
        // header is built.
        if (app.data == null) {
            try {
                app.loadData(app.dataSource);
            } catch (Exception ex) {
                app.logError(logTag, ex, null);
                return;
            }
        }
        // This second check covers loadData returning without an exception but without filling
        // data.
        if (app.data == null) return;
        app.updateDisplayMetrics();

        final int dw = app.getScreenWidth();

        LinearLayout llLogoVersion = v.findViewById(R.id.llLogoVersion);
        llLogoVersion.setVisibility(View.VISIBLE);
        logo64View = v.findViewById(R.id.imgLogo64);
        logo96View = v.findViewById(R.id.imgLogo96);
        logo128View = v.findViewById(R.id.imgLogo128);

        // Three-way size choice by screen width: for example, 320 shows the 64 logo, 400 the 96
        // logo, and 490 or more the 128 logo.
        if (dw < 330) {
            logo64View.setVisibility(View.VISIBLE);
            logo96View.setVisibility(View.GONE);
            logo128View.setVisibility(View.GONE);
        } else if (dw >= 490) {
            logo64View.setVisibility(View.GONE);
            logo96View.setVisibility(View.GONE);
            logo128View.setVisibility(View.VISIBLE);
        } else {
            logo64View.setVisibility(View.GONE);
            logo96View.setVisibility(View.VISIBLE);
            logo128View.setVisibility(View.GONE);
        }
        // A round icon hides all three logos, overriding the width choice above.
        if (hasRoundIcon) {
            logo64View.setVisibility(View.GONE);
            logo96View.setVisibility(View.GONE);
            logo128View.setVisibility(View.GONE);
        }
        appNameView = v.findViewById(R.id.txtLogoApplicationName);
        appNameView.setVisibility(View.VISIBLE);
        // Each view flips from its own current state, so the two stay in step only while they
        // share a visibility, as they do when showVersionText sets both below.
        appNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click to reveal/hide both version text and ADUID
                revisedVersionView.setVisibility((revisedVersionView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
                aduidView.setVisibility((aduidView.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            }
        });
        appVersionView = v.findViewById(R.id.txtLogoApplicationVersion);
        // The version view stays hidden even though its text is filled in below.
        appVersionView.setVisibility(View.GONE);
        revisedVersionView = v.findViewById(R.id.txtLogoRevisedVersion);
        overlay = revisedVersionView;
        revisedVersionView.setVisibility(showVersionText ? View.VISIBLE : View.GONE);
        // The highlight colour marks that version details are shown from the start.
        appNameView.setTextColor(showVersionText ? app.styles.highlightTextColour : app.styles.textColour);
        appNameView.setText(String.format("%s", res.getString(R.string.app_name)));
        appVersionView.setText(app.versionText);
        Locale LOCALEENG = new Locale("en", app.countryCode);
        // Formatted with app.locale: for example, build number 42 and build text abc give "Build
        // 42 : abc", with the digits written as that locale writes them.
        revisedVersionView.setText(String.format(app.locale, "Build %d : %s", new Object[]{app.buildNumber, app.buildText}));

        aduidView = v.findViewById(R.id.txtADUID);
        aduidView.setVisibility(showVersionText ? View.VISIBLE : View.GONE);
        aduidView.setText(String.format("ADUID: %s", app.deviceInfo.aduid));
        // Only an inflated layout needs attaching; otherwise the views already sit inside c.
        if (insertInto) {
            this.container.addView(v);
        }
    }

}
