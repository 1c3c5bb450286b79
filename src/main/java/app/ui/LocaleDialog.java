/*
 * Builds and shows a locale picker dialog with two groups of toggle buttons, one per language and
 * one per country, each carrying its Locale as the view tag. The constructor resolves the
 * application and settings from LocaleHelper.appContext, picks a default title and which groups
 * show, then calls setupDialog. setupDialog inflates the layout through AlertDialogWrapper, shows
 * it, tags and renders every button, and wires the two shared click listeners. A click in either
 * group makes the clicked button the only checked one there, passes its Locale to
 * LocaleHelper.setNewLocale, logs the change, notifies the main activity and start screen when
 * they exist, and dismisses.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;
import com.torrenia.mobility.levmobility.UiRenderer;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class LocaleDialog {
    /**
     * Window background colour, resolved once in the constructor and passed to applyStyle after
     * the dialog is shown. It is stored as a Long wrapping the int colour, so intValue gives the
     * same value back.
     */
    public final Long backgroundColor;

    public final LocaleActivity host;
    public Context context;
    public Resources resources;

    public final core.AppPreferences settings;
    public final Lev_ThisApplication app;

    public AlertDialogWrapper dialog;
    public UiRenderer renderer;

    // Controls
    public boolean flagsVisible;
    /**
     * languagesVisible shows or hides the language group. Together with flagsVisible, which shows
     * or hides the country group, it picks the text format renderFlagButton uses. The constructor
     * may force both to true when no title is given.
     */
    public boolean languagesVisible;
    /**
     * Nine language buttons, assigned in setupDialog. Each is tagged with a Locale whose country
     * is app.countryCode, except Chinese, which is fixed to zh-CN.
     */
    public ToggleButton englishToggle;
    public ToggleButton frenchToggle;
    public ToggleButton germanToggle;
    public ToggleButton italianToggle;
    public ToggleButton portugueseToggle;
    public ToggleButton spanishToggle;
    public ToggleButton russianToggle;
    public ToggleButton japaneseToggle;
    public ToggleButton chineseToggle;

    /**
     * Thirteen country buttons, each tagged with a fixed language-country Locale such as en-GB or
     * pt-BR. The UK, USA and India buttons share language en and differ only by country.
     */
    public ToggleButton germanyToggle;
    public ToggleButton franceToggle;
    public ToggleButton spainToggle;
    public ToggleButton russiaToggle;
    public ToggleButton ukToggle;
    public ToggleButton usaToggle;
    public ToggleButton italyToggle;
    public ToggleButton portugalToggle;
    public ToggleButton brazilToggle;
    public ToggleButton mexicoToggle;
    public ToggleButton chinaToggle;
    public ToggleButton indiaToggle;
    public ToggleButton japanToggle;

    /**
     * Text for tvTitleText. It is never null after the constructor, because a null argument is
     * replaced by a string resource.
     */
    public String title;

    /**
     * Context, app and settings are resolved first because the title defaults and setupDialog read
     * resources and app fields. Any exception from building the renderer or from setupDialog is
     * logged with newTag and swallowed, so the caller gets an instance even if no dialog appeared.
     */
    public LocaleDialog(String title, LocaleActivity localeActivity, boolean flagsVisible, boolean languagesVisible)
    {
        String newTag = "Dialog_SelectLocale" + ".NEW: ";
        // Resources come from LocaleHelper.appContext, not from the host activity. Its application
        // context is cast to Lev_ThisApplication, so it must belong to that application.
        context = LocaleHelper.appContext;
        resources = context.getResources();

        app = (Lev_ThisApplication) context.getApplicationContext();
        settings = app.preferences;
        host = localeActivity;

        this.flagsVisible = flagsVisible;
        this.languagesVisible = languagesVisible;

        // Lets the main activity prepare before the dialog opens; skipped when no main activity is
        // set on the app.
        if (app.mainActivity != null)
            app.mainActivity.prepareForDialog();

        // If no title, set to a default
        // - list countries
        // - list languages
        // - both
        //
        if (title == null) {
            // Defaults apply only to a null title. Flags alone give the country title and
            // languages alone give the language title. Both true or both false fall to the else
            // branch, which uses the general title and turns both groups on, so (null, false,
            // false) still shows both groups.
            if (this.flagsVisible && !this.languagesVisible)
                this.title = resources.getString(R.string.dialog_locale_select_country);

            else if (!this.flagsVisible && this.languagesVisible)
                this.title = resources.getString(R.string.dialog_locale_select_language);

            else {
                this.title = resources.getString(R.string.dialog_locale_title);
                // Forcing both to true also makes renderFlagButton use the combined
                // language-and-country text.
                this.flagsVisible = this.languagesVisible = true;
            }
        }
        else
            this.title = title;

        // Background colour
        backgroundColor = Long.valueOf(ContextCompat.getColor(context, R.color.window_background_light));

        try {
            // If the UiRenderer constructor throws, setupDialog never runs and the failure reaches
            // only app.logError.
            renderer = new UiRenderer(app.displaySettings, app);
            setupDialog();
        } catch (Exception exception) {
            app.logError(newTag, exception, null);
        }
    }

    /**
     * Sets a language button's text to its language code and its language name written in that
     * language, so a tag of fr-GB gives "fr : français". The button is checked when its language
     * equals the language of app.currentLocale, ignoring country, so a current locale of en-US
     * checks the English button whatever app.countryCode is. The tag must already hold a Locale;
     * setupDialog sets it before calling this.
     */
    public void renderLanguageButton(ToggleButton toggleButton) {
        String logMsg = String.format("%s.renderLanguageToggleButton: ", "Dialog_SelectLocale");

        Locale locale = (Locale) toggleButton.getTag();
        String text = String.format(locale,"%s : %s", locale.getLanguage(), locale.getDisplayLanguage(locale));

        // A non-null hint marks a button for the extra note. setTempLocale with the button's
        // locale is called before translation_coming_soon is read, and setPrefLocale right after,
        // so the pair brackets that one lookup.
        if (toggleButton.getHint() != null) {
            LocaleHelper.setTempLocale(locale);
            text = String.format(locale, "%s\n(%s)", text, resources.getString(R.string.translation_coming_soon));
            LocaleHelper.setPrefLocale(logMsg);
        }
        app.setToggleText(toggleButton, text);

        boolean flag = app.currentLocale.getLanguage().equals(((Locale) toggleButton.getTag()).getLanguage());
        toggleButton.setChecked(flag);
        // refreshOptionButton runs after setChecked, so it sees the final checked state.
        app.refreshOptionButton(toggleButton);
    }

    /**
     * Re-reads context and resources from LocaleHelper.appContext, so text resolves against that
     * context as it is at call time. Builds the AlertDialog through the wrapper's builder, shows
     * it, then looks up and fills the views. Every lookup after the title row sits inside a try,
     * so a missing view or wrong cast there is logged under the renderCountryButtons tag and
     * leaves later fields unset.
     */
    public void setupDialog() {
        // Get resources
        context = LocaleHelper.appContext;
        resources = context.getResources();
        final String dialogTitle = title;

        dialog = new AlertDialogWrapper(host, R.layout.dialog_select_locale);

        View contentView = dialog.contentView;

        androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        builder.setTitle(null);
        builder.setView(contentView);
        // All three buttons get null labels and the same action: run the start screen's
        // dialogClosedTask when a start screen exists, then dismiss. The title row and both group
        // listeners follow the same close pattern.
        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();
                dialog.dismiss();
            }
        });
        // The created AlertDialog is stored in the wrapper before show() is called through the
        // wrapper.
        dialog.dialog = builder.create();


        dialog.show();
        LinearLayout llDialog = (LinearLayout) contentView.findViewById(R.id.llSelectCountry);
        dialog.applyStyle(backgroundColor.intValue());

        // Hide Unused
        TextView textView = (TextView) contentView.findViewById(R.id.txtError);
        // The layout's error, prompt and progress views are hidden here because this dialog sets
        // no content for them.
        textView.setVisibility(View.GONE);

        textView = (TextView) contentView.findViewById(R.id.txtPrompt);
        textView.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);


        // Title
        TextView txtTitleText = (TextView) contentView.findViewById(R.id.tvTitleText);
        txtTitleText.setText(dialogTitle);
        LinearLayout llTitleRow = (LinearLayout) contentView.findViewById(R.id.llTitleRow);
        // Tapping the title row closes the dialog the same way the buttons do.
        llTitleRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();
                dialog.dismiss();
            }
        });

        // LANGUAGES
        String logMsg = String.format("%s.renderCountryButtons: ", "Dialog_SelectLocale");
        try {
            // Groups
            LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.llFlags);

            LinearLayout languageLayout = (LinearLayout) contentView.findViewById(R.id.llLanguagesDetail);
            // The language group shows only when languagesVisible is set. Its header is hidden
            // unconditionally, while the flags header below is made visible unconditionally.
            languageLayout.setVisibility(languagesVisible ? View.VISIBLE : View.GONE);

            TextView languageTextHeader = (TextView) contentView.findViewById(R.id.txtLanguagesHeader);
            languageTextHeader.setVisibility(View.GONE);

            this.englishToggle = (ToggleButton) contentView.findViewById(R.id.tb_english);
            this.frenchToggle = (ToggleButton) contentView.findViewById(R.id.tb_french);
            this.germanToggle = (ToggleButton) contentView.findViewById(R.id.tb_german);
            this.italianToggle = (ToggleButton) contentView.findViewById(R.id.tb_italian);
            this.portugueseToggle = (ToggleButton) contentView.findViewById(R.id.tb_portuguese);
            this.spanishToggle = (ToggleButton) contentView.findViewById(R.id.tb_spanish);
            this.russianToggle = (ToggleButton) contentView.findViewById(R.id.tb_russian);
            this.japaneseToggle = (ToggleButton) contentView.findViewById(R.id.tb_japanese);
            this.chineseToggle = (ToggleButton) contentView.findViewById(R.id.tb_chinese);

            // Set Locales
            this.englishToggle.setTag(new Locale("en", app.countryCode));
            this.frenchToggle.setTag(new Locale("fr", app.countryCode));
            this.germanToggle.setTag(new Locale("de", app.countryCode));
            this.italianToggle.setTag(new Locale("it", app.countryCode));
            this.portugueseToggle.setTag(new Locale("pt", app.countryCode));
            this.spanishToggle.setTag(new Locale("es", app.countryCode));
            this.russianToggle.setTag(new Locale("ru", app.countryCode));
            this.japaneseToggle.setTag(new Locale("ja", app.countryCode));
            this.chineseToggle.setTag(new Locale("zh", "CN"));

            if (!app.countryCode.equals("CN")) {
            }

            // Tags are set before rendering because renderLanguageButton reads the Locale from the
            // tag for both its text and its checked state.
            this.renderLanguageButton(this.englishToggle);
            this.renderLanguageButton(this.frenchToggle);
            this.renderLanguageButton(this.germanToggle);
            this.renderLanguageButton(this.italianToggle);
            this.renderLanguageButton(this.portugueseToggle);
            this.renderLanguageButton(this.spanishToggle);
            this.renderLanguageButton(this.russianToggle);
            this.renderLanguageButton(this.japaneseToggle);
            this.renderLanguageButton(this.chineseToggle);

            // Set Listeners
            this.englishToggle.setOnClickListener(this.languageClickListener);
            this.frenchToggle.setOnClickListener(this.languageClickListener);
            this.germanToggle.setOnClickListener(this.languageClickListener);
            this.italianToggle.setOnClickListener(this.languageClickListener);
            this.portugueseToggle.setOnClickListener(this.languageClickListener);
            this.spanishToggle.setOnClickListener(this.languageClickListener);
            this.russianToggle.setOnClickListener(this.languageClickListener);
            this.japaneseToggle.setOnClickListener(this.languageClickListener);
            this.chineseToggle.setOnClickListener(this.languageClickListener);



            // FLAGS
            linearLayout = (LinearLayout) contentView.findViewById(R.id.llFlagsDetail);
            // The country group shows only when flagsVisible is set, which after the constructor
            // also holds whenever a null title forced both groups on.
            linearLayout.setVisibility(flagsVisible ? View.VISIBLE : View.GONE);

            languageTextHeader = (TextView) contentView.findViewById(R.id.txtFlagsHeader);
            languageTextHeader.setVisibility(View.VISIBLE);

            this.germanyToggle = (ToggleButton) contentView.findViewById(R.id.tb_germany);
            this.franceToggle = (ToggleButton) contentView.findViewById(R.id.tb_france);
            this.spainToggle = (ToggleButton) contentView.findViewById(R.id.tb_spain);
            this.russiaToggle = (ToggleButton) contentView.findViewById(R.id.tb_russia);
            this.ukToggle = (ToggleButton) contentView.findViewById(R.id.tb_uk);
            this.usaToggle = (ToggleButton) contentView.findViewById(R.id.tb_usa);
            this.italyToggle = (ToggleButton) contentView.findViewById(R.id.tb_italy);
            this.portugalToggle = (ToggleButton) contentView.findViewById(R.id.tb_portugal);
            this.brazilToggle = (ToggleButton) contentView.findViewById(R.id.tb_brazil);
            this.mexicoToggle = (ToggleButton) contentView.findViewById(R.id.tb_mexico);
            this.chinaToggle = (ToggleButton) contentView.findViewById(R.id.tb_china);
            this.indiaToggle = (ToggleButton) contentView.findViewById(R.id.tb_india);
            this.japanToggle = (ToggleButton) contentView.findViewById(R.id.tb_japan);

            // Set Locales
            this.germanyToggle.setTag(new Locale("de", "DE"));
            this.franceToggle.setTag(new Locale("fr", "FR"));
            this.spainToggle.setTag(new Locale("es", "ES"));
            this.russiaToggle.setTag(new Locale("ru", "RU"));
            this.ukToggle.setTag(new Locale("en", "GB"));
            this.usaToggle.setTag(new Locale("en", "US"));
            this.italyToggle.setTag(new Locale("it", "IT"));
            this.portugalToggle.setTag(new Locale("pt", "PT"));
            this.brazilToggle.setTag(new Locale("pt", "BR"));
            this.mexicoToggle.setTag(new Locale("es", "MX"));
            this.chinaToggle.setTag(new Locale("zh", "CN"));
            this.indiaToggle.setTag(new Locale("en", "IN"));
            this.japanToggle.setTag(new Locale("ja", "JP"));

            // Rendering follows tagging for the same reason as the language buttons: the text and
            // checked state come from the tag.
            this.renderFlagButton(this.germanyToggle);
            this.renderFlagButton(this.franceToggle);
            this.renderFlagButton(this.spainToggle);
            this.renderFlagButton(this.russiaToggle);
            this.renderFlagButton(this.ukToggle);
            this.renderFlagButton(this.usaToggle);
            this.renderFlagButton(this.italyToggle);
            this.renderFlagButton(this.portugalToggle);
            this.renderFlagButton(this.brazilToggle);
            this.renderFlagButton(this.mexicoToggle);
            this.renderFlagButton(this.chinaToggle);
            this.renderFlagButton(this.indiaToggle);
            this.renderFlagButton(this.japanToggle);

            // Set Listeners
            this.germanyToggle.setOnClickListener(this.countryClickListener);
            this.franceToggle.setOnClickListener(this.countryClickListener);
            this.spainToggle.setOnClickListener(this.countryClickListener);
            this.russiaToggle.setOnClickListener(this.countryClickListener);
            this.ukToggle.setOnClickListener(this.countryClickListener);
            this.usaToggle.setOnClickListener(this.countryClickListener);
            this.italyToggle.setOnClickListener(this.countryClickListener);
            this.portugalToggle.setOnClickListener(this.countryClickListener);
            this.brazilToggle.setOnClickListener(this.countryClickListener);
            this.mexicoToggle.setOnClickListener(this.countryClickListener);
            this.chinaToggle.setOnClickListener(this.countryClickListener);
            this.indiaToggle.setOnClickListener(this.countryClickListener);
            this.japanToggle.setOnClickListener(this.countryClickListener);
        }
        catch (Exception ex) {
            app.logError(logMsg, ex, null);
        }
    }

    /**
     * Makes the language group act as a single choice. It unchecks and refreshes all nine buttons,
     * then checks and refreshes the clicked one, so the clicked button ends checked even if it was
     * already checked. It then applies the tagged Locale, logs it, notifies the main activity and
     * start screen when present, and dismisses.
     */
    public final View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String logMsg = String.format("%s.tbSelectLanguage_OnClickListener.onClick: ", "Dialog_SelectLocale");

            LocaleDialog.this.englishToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.englishToggle);
            LocaleDialog.this.frenchToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.frenchToggle);
            LocaleDialog.this.germanToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.germanToggle);
            LocaleDialog.this.italianToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.italianToggle);
            LocaleDialog.this.portugueseToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.portugueseToggle);
            LocaleDialog.this.spanishToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.spanishToggle);
            LocaleDialog.this.russianToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.russianToggle);
            LocaleDialog.this.japaneseToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.japaneseToggle);
            LocaleDialog.this.chineseToggle.setChecked(false);
            app.refreshOptionButton(LocaleDialog.this.chineseToggle);

            // The cast holds because this listener is attached only to the nine language toggles
            // in setupDialog.
            ToggleButton toggleButton = (ToggleButton) view;
            toggleButton.setChecked(true);
            app.refreshOptionButton(toggleButton);

            // Set Locale
            Locale locale = (Locale) toggleButton.getTag();
            // setNewLocale gets the full tag, so a language button also carries the app's country
            // code, for example en-GB when app.countryCode is GB.
            LocaleHelper.setNewLocale(locale, logMsg);

            // Read after setNewLocale returns, so the log line shows app's language code, country
            // code and current display name as they stand after the change call.
            String txtLocale = app.languageCode + "-" + app.countryCode + " " + app.currentLocale.getDisplayName();

            // Log the change
            txtLocale = String.format("new locale = %s", txtLocale);
            app.logEvent(logMsg, "action " + txtLocale, app.actionLevel);

            // Refresh activities
            if (app.mainActivity != null)
                app.mainActivity.localeChangedTask.run();

            // The start screen is notified before dismiss, as on every other close path.
            if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();

            dialog.dismiss();
        }
    };

    /**
     * Same flow as languageClickListener for the thirteen country buttons. The clicked button's
     * fixed Locale, such as pt-BR, goes to setNewLocale, so choosing a country sets language and
     * country together. This listener does not call refreshOptionButton on any button.
     */
    public final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String logMsg = String.format("%s.tbSelectCountry_OnClickListener.onClick: ", "Dialog_SelectLocale");

            // Every country button is unchecked before the clicked one is checked, so the group
            // ends with exactly one checked button.
            LocaleDialog.this.germanyToggle.setChecked(false);
            LocaleDialog.this.franceToggle.setChecked(false);
            LocaleDialog.this.spainToggle.setChecked(false);
            LocaleDialog.this.russiaToggle.setChecked(false);
            LocaleDialog.this.ukToggle.setChecked(false);
            LocaleDialog.this.usaToggle.setChecked(false);
            LocaleDialog.this.italyToggle.setChecked(false);
            LocaleDialog.this.portugalToggle.setChecked(false);
            LocaleDialog.this.brazilToggle.setChecked(false);
            LocaleDialog.this.mexicoToggle.setChecked(false);
            LocaleDialog.this.chinaToggle.setChecked(false);
            LocaleDialog.this.indiaToggle.setChecked(false);
            LocaleDialog.this.japanToggle.setChecked(false);

            ToggleButton toggleButton = (ToggleButton) view;
            toggleButton.setChecked(true);

            // Set Locale
            Locale locale = (Locale) toggleButton.getTag();
            // For example, the Brazil button passes pt-BR and replaces both language and country,
            // whereas a language button keeps app.countryCode as its country.
            LocaleHelper.setNewLocale(locale, logMsg);

            String txtLocale = app.languageCode + "-" + app.countryCode + " " + app.currentLocale.getDisplayName();

            // Log the change
            txtLocale = String.format("new locale = %s", txtLocale);
            app.logEvent(logMsg, "action " + txtLocale, app.actionLevel);

            // Refresh activities
            if (app.mainActivity != null)
                app.mainActivity.localeChangedTask.run();

            if(app.startScreen!=null)app.startScreen.dialogClosedTask.run();
            dialog.dismiss();
        }
    };

    /**
     * The text depends on which groups are visible and is written in the button's own locale. For
     * de-DE, country only gives "Deutschland" over "DE", language only gives "Deutsch" over "de",
     * and any other combination gives "Deutsch" over "Deutschland".
     */
    public void renderFlagButton (ToggleButton toggleButton) {
        String logMsg = String.format("%s.renderFlagToggleButton: ", "Dialog_SelectLocale");

        Locale locale = (Locale) toggleButton.getTag();

        String text;

        if (this.flagsVisible && !this.languagesVisible)
            text = String.format(locale,"%s\n%s", locale.getDisplayCountry(locale), locale.getCountry());

        else if (!this.flagsVisible && this.languagesVisible)
            text = String.format(locale,"%s\n%s", locale.getDisplayLanguage(locale), locale.getLanguage());

            // Default == both visible
        else
            text = String.format(locale,"%s\n%s", locale.getDisplayLanguage(locale), locale.getDisplayCountry(locale));

        // Same bracketed lookup as in renderLanguageButton: setTempLocale before reading
        // translation_coming_soon and setPrefLocale right after.
        if (toggleButton.getHint() != null) {
            LocaleHelper.setTempLocale(locale);
            text = String.format(locale, "%s\n(%s)", text, resources.getString(R.string.translation_coming_soon));
            LocaleHelper.setPrefLocale(logMsg);
        }

        app.setToggleText(toggleButton, text);

        // The button is checked only on full equality with app.currentLocale. A current locale of
        // en-US checks the USA button but not UK or India, and a current locale matching no pair
        // leaves the whole group unchecked.
        boolean flag = app.currentLocale.equals((Locale) toggleButton.getTag());
        toggleButton.setChecked(flag);
    }
}
