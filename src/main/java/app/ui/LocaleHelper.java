/*
 * Keeps the app's locale state in a shared static context and in the default SharedPreferences.
 * onAttach records the given context, loads or seeds the "dbDateDiffms" offset, and then applies
 * the preferred locale. getPrefLocale builds that locale from the "pref_language" and
 * "pref_country" entries, seeding them from the current configuration when absent and falling back
 * to English for unsupported languages. setNewLocale applies a locale and saves it as the
 * preference, while setTempLocale applies one without saving. Both replace appContext with the
 * context they produce, so later calls build on the latest one.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.torrenia.mobility.grouptracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LocaleHelper {    
	
	public ArrayList<String> languageCodes;
	public ArrayList<String> languageNames;
	@SuppressLint("StaticFieldLeak")
	public static Context appContext = null;
	/**
	 * Millisecond offset loaded from the "dbDateDiffms" preference by onAttach; it is 0 when the
	 * entry is missing or cannot be parsed.
	 */
	public static long dateDiffMs;
	static {
		Calendar.getInstance().getTimeInMillis();
	}

	// Language names and their codes, kept at matching indexes
	public LocaleHelper() {
		"LocaleHelper".concat(".LocaleHelper NEW: ");
		String.format("%s.initLanguageArrays: ", "LocaleHelper");
		languageNames = new ArrayList<>();
		languageCodes = new ArrayList<>();
		languageNames.clear();
		languageCodes.clear();
		languageCodes.add("af");
		languageNames.add("afrikaans");
		languageCodes.add("sq");
		languageNames.add("albanian");
		languageCodes.add("am");
		languageNames.add("amharic");
		languageCodes.add("ar");
		languageNames.add("arabic");
		languageCodes.add("hy");
		languageNames.add("armenian");
		languageCodes.add("az");
		languageNames.add("azerbaijani");
		languageCodes.add("eu");
		languageNames.add("basque");
		languageCodes.add("be");
		languageNames.add("belarusian");
		languageCodes.add("bn");
		languageNames.add("bengali");
		languageCodes.add("bs");
		languageNames.add("bosnian");
		languageCodes.add("bg");
		languageNames.add("bulgarian");
		languageCodes.add("ca");
		languageNames.add("catalan");
		languageCodes.add("ceb");
		languageNames.add("cebuano");
		languageCodes.add("ny");
		languageNames.add("chichewa");
		// The two Chinese entries carry a region suffix, so the codes are not all plain two- or
		// three-letter language codes.
		languageCodes.add("zh-cn");
		languageNames.add("chinese (simplified)");
		languageCodes.add("zh-tw");
		languageNames.add("chinese (traditional)");
		languageCodes.add("co");
		languageNames.add("corsican");
		languageCodes.add("hr");
		languageNames.add("croatian");
		languageCodes.add("cs");
		languageNames.add("czech");
		languageCodes.add("da");
		languageNames.add("danish");
		languageCodes.add("nl");
		languageNames.add("dutch");
		languageCodes.add("en");
		languageNames.add("english");
		languageCodes.add("eo");
		languageNames.add("esperanto");
		languageCodes.add("et");
		languageNames.add("estonian");
		languageCodes.add("tl");
		languageNames.add("filipino");
		languageCodes.add("fi");
		languageNames.add("finnish");
		languageCodes.add("fr");
		languageNames.add("french");
		languageCodes.add("fy");
		languageNames.add("frisian");
		languageCodes.add("gl");
		languageNames.add("galician");
		languageCodes.add("ka");
		languageNames.add("georgian");
		languageCodes.add("de");
		languageNames.add("german");
		languageCodes.add("el");
		languageNames.add("greek");
		languageCodes.add("gu");
		languageNames.add("gujarati");
		languageCodes.add("ht");
		languageNames.add("haitian creole");
		languageCodes.add("ha");
		languageNames.add("hausa");
		languageCodes.add("haw");
		languageNames.add("hawaiian");
		// Two codes, "iw" and "he", share the name "hebrew", so languageNames holds a duplicate
		// and indexOf on it finds the "iw" position first.
		languageCodes.add("iw");
		languageNames.add("hebrew");
		languageCodes.add("he");
		languageNames.add("hebrew");
		languageCodes.add("hi");
		languageNames.add("hindi");
		languageCodes.add("hmn");
		languageNames.add("hmong");
		languageCodes.add("hu");
		languageNames.add("hungarian");
		languageCodes.add("is");
		languageNames.add("icelandic");
		languageCodes.add("ig");
		languageNames.add("igbo");
		languageCodes.add("id");
		languageNames.add("indonesian");
		languageCodes.add("ga");
		languageNames.add("irish");
		languageCodes.add("it");
		languageNames.add("italian");
		languageCodes.add("ja");
		languageNames.add("japanese");
		languageCodes.add("jw");
		languageNames.add("javanese");
		languageCodes.add("kn");
		languageNames.add("kannada");
		languageCodes.add("kk");
		languageNames.add("kazakh");
		languageCodes.add("km");
		languageNames.add("khmer");
		languageCodes.add("ko");
		languageNames.add("korean");
		languageCodes.add("ku");
		languageNames.add("kurdish (kurmanji)");
		languageCodes.add("ky");
		languageNames.add("kyrgyz");
		languageCodes.add("lo");
		languageNames.add("lao");
		languageCodes.add("la");
		languageNames.add("latin");
		languageCodes.add("lv");
		languageNames.add("latvian");
		languageCodes.add("lt");
		languageNames.add("lithuanian");
		languageCodes.add("lb");
		languageNames.add("luxembourgish");
		languageCodes.add("mk");
		languageNames.add("macedonian");
		languageCodes.add("mg");
		languageNames.add("malagasy");
		languageCodes.add("ms");
		languageNames.add("malay");
		languageCodes.add("ml");
		languageNames.add("malayalam");
		languageCodes.add("mt");
		languageNames.add("maltese");
		languageCodes.add("mi");
		languageNames.add("maori");
		languageCodes.add("mr");
		languageNames.add("marathi");
		languageCodes.add("mn");
		languageNames.add("mongolian");
		languageCodes.add("my");
		languageNames.add("myanmar (burmese)");
		languageCodes.add("ne");
		languageNames.add("nepali");
		languageCodes.add("no");
		languageNames.add("norwegian");
		languageCodes.add("or");
		languageNames.add("odia");
		languageCodes.add("ps");
		languageNames.add("pashto");
		languageCodes.add("fa");
		languageNames.add("persian");
		languageCodes.add("pl");
		languageNames.add("polish");
		languageCodes.add("pt");
		languageNames.add("portuguese");
		languageCodes.add("pa");
		languageNames.add("punjabi");
		languageCodes.add("ro");
		languageNames.add("romanian");
		languageCodes.add("ru");
		languageNames.add("russian");
		languageCodes.add("sm");
		languageNames.add("samoan");
		languageCodes.add("gd");
		languageNames.add("scots gaelic");
		languageCodes.add("sr");
		languageNames.add("serbian");
		languageCodes.add("st");
		languageNames.add("sesotho");
		languageCodes.add("sn");
		languageNames.add("shona");
		languageCodes.add("sd");
		languageNames.add("sindhi");
		languageCodes.add("si");
		languageNames.add("sinhala");
		languageCodes.add("sk");
		languageNames.add("slovak");
		languageCodes.add("sl");
		languageNames.add("slovenian");
		languageCodes.add("so");
		languageNames.add("somali");
		languageCodes.add("es");
		languageNames.add("spanish");
		languageCodes.add("su");
		languageNames.add("sundanese");
		languageCodes.add("sw");
		languageNames.add("swahili");
		languageCodes.add("sv");
		languageNames.add("swedish");
		languageCodes.add("tg");
		languageNames.add("tajik");
		languageCodes.add("ta");
		languageNames.add("tamil");
		languageCodes.add("te");
		languageNames.add("telugu");
		languageCodes.add("th");
		languageNames.add("thai");
		languageCodes.add("tr");
		languageNames.add("turkish");
		languageCodes.add("uk");
		languageNames.add("ukrainian");
		languageCodes.add("ur");
		languageNames.add("urdu");
		languageCodes.add("ug");
		languageNames.add("uyghur");
		languageCodes.add("uz");
		languageNames.add("uzbek");
		languageCodes.add("vi");
		languageNames.add("vietnamese");
		languageCodes.add("cy");
		languageNames.add("welsh");
		languageCodes.add("xh");
		languageNames.add("xhosa");
		languageCodes.add("yi");
		languageNames.add("yiddish");
		languageCodes.add("yo");
		languageNames.add("yoruba");
		languageCodes.add("zu");
		languageNames.add("zulu");
	}

	/**
	 * A case-sensitive prefix test against en, es, pt, fr, de, it, ru, zh and ja, so "en-GB" and
	 * "zh" pass while "EN" and "ko" fail; a null argument throws NullPointerException.
	 */
	public static boolean isSupportedLanguage(String paramString) {
		if(paramString.startsWith("en")) {
			return true;
		}

		if(paramString.startsWith("es")) {
			return true;
		}

		if(paramString.startsWith("pt")) {
			return true;
		}

		if(paramString.startsWith("fr")) {
			return true;
		}

		if(paramString.startsWith("de")) {
			return true;
		} else if(paramString.startsWith("it")) {
			return true;
		} else if(paramString.startsWith("ru")) {
			return true;
		} else if(paramString.startsWith("zh")) {
			return true;
		} else if(paramString.startsWith("ja")) {
			return true;
		}

		return false;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static Locale getConfigLocale(String TAG) {
		Context context = appContext;
		String.format("%s.getConfigLocale(%s): ",LocaleHelper.class.getSimpleName(),TAG);

		Locale locale = null;
		try {
			Configuration saveConfig = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = saveConfig.getLocales();
				for (int i = 0; i < localeList.size(); ++i) {
					localeList.get(i);
				}
				locale = localeList.get(0);
			} else
				locale = saveConfig.locale;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}

	/**
	 * Only calls getConfigLocale with a composed tag and discards the result.
	 */
	public static void logConfigLocale(String paramString) {
		getConfigLocale(String.format("%s.logConfigLocale(%s): ",LocaleHelper.class.getSimpleName(),paramString));
	}
    
    @SuppressWarnings("deprecation")
	@SuppressLint("ApplySharedPref")
	public static Context onAttach(Context context, String TAG) {
		String str = String.format("%s.onAttach(%s): ",LocaleHelper.class.getSimpleName(),TAG);
		context.getString(R.string.app_name);
		appContext = context;
    	Context localContext;
    	try {
    		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    		String dateDiffString = localSharedPreferences.getString("dbDateDiffms", null);

			// On first run the preference is seeded with "0", formatted with Locale.UK so the
			// stored digits do not depend on the default locale.
			if (dateDiffString == null){
				dateDiffMs = 0;
				localSharedPreferences.edit().putString("dbDateDiffms", String.format(Locale.UK, "%d", dateDiffMs)).commit();
			} else {
				// A stored value that is not a whole number makes parseLong throw; the catch then
				// sets the offset to 0 without rewriting the preference.
				dateDiffMs = Long.parseLong(dateDiffString);
			}
    	} catch(Exception e) {
    		dateDiffMs = 0;
    	}  
    	// This runs even when reading the offset failed, so the preferred locale is always applied
    	// and saved back.
    	localContext = setNewLocale(getPrefLocale(str), str);
    	return localContext;
    }

	/**
	 * Reapplies the preferred locale only when it differs from the configuration locale, and
	 * returns true in that case; the argument only feeds the tag. A null configuration locale
	 * makes equals throw, and the method then returns false.
	 */
	public static boolean setPrefLocale(String s) {
		String str = String.format("%s.setPrefLocale(%s): ",LocaleHelper.class.getSimpleName(),s);
		boolean flag = false;
		Locale configLocale;
		try {
			configLocale = getConfigLocale(str);
			Locale prefLocale = getPrefLocale(str);
			if (!configLocale.equals(prefLocale)) {
				setNewLocale(prefLocale, str);
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@TargetApi(Build.VERSION_CODES.N)
	@SuppressLint("ApplySharedPref")
	public static Context setNewLocale(Locale locale, String TAG){
		TAG=String.format("%s.setNewLocale(%s): ",LocaleHelper.class.getSimpleName(),TAG);
		Context context = appContext;
		try {
			Locale.setDefault(locale);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Copying keeps the current context's own configuration object unchanged; the new
				// locale lives only in the created context.
				Configuration conf = new Configuration(context.getResources().getConfiguration());
				conf.setLocale(locale); // API 17+ only.!!!
				conf.setLayoutDirection(locale);// API 17+ only.|||
				context = context.createConfigurationContext(conf);
			} else {
				// Before N there is no per-context configuration here, so the shared Resources
				// configuration is updated in place and the context itself is kept.
				Resources res = context.getResources();
				Configuration config = res.getConfiguration();
				config.locale = locale;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					config.setLayoutDirection(locale);// API 17+ only.|||
				}
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
			String lang =locale.getLanguage();
			String country=locale.getCountry();

			// Preferences are read through the new context; on the pre-N path that is still the
			// original appContext.
			SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(context);//default preferences
			SharedPreferences.Editor edit =pref.edit();
			edit.putString("pref_language", lang);
			edit.putString("pref_country", country);
			edit.commit();//blocks current thread
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// appContext is reassigned even after an exception; if the failure came before
    	// createConfigurationContext, it keeps the original context.
    	appContext = context;
    	return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
	public static Context setTempLocale(Locale locale) {
        String TAG = LocaleHelper.class.getSimpleName()+".".concat("setTempLocale: ");
		Context context = appContext;
		try {
			Locale.setDefault(locale);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Here the configuration is modified directly rather than copied as in
				// setNewLocale.
				Configuration conf = context.getResources().getConfiguration();
	            conf.setLocale(locale); // API 17+ only.!!!
	            conf.setLayoutDirection(locale);// API 17+ only.|||
			    context = context.createConfigurationContext(conf);
	         } else {
	        	Resources res = context.getResources();
				Configuration config = res.getConfiguration();
				config.locale = locale;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
				    config.setLayoutDirection(locale);// API 17+ only.|||
				}
			    res.updateConfiguration(config, res.getDisplayMetrics());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appContext = context;
		return context;
    }

	/**
	 * Reads both locales under a composed tag and discards them; no state changes.
	 */
	public static void showConfigAndPrefLocale(String str) {
		Locale configLocale;
		Locale prefLocale;
		String logTag = String.format("%s.showConfigAndPrefLocale(%s): ",LocaleHelper.class.getSimpleName(),str);
		try {
			configLocale = getConfigLocale(logTag);
			prefLocale = getPrefLocale(logTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ApplySharedPref")
	@TargetApi(Build.VERSION_CODES.N)
    public static Locale getPrefLocale(String TAG) {
		String lang = null;
		String country = null;

		String str = String.format("%s.getPrefLocale(%s): ",LocaleHelper.class.getSimpleName(),TAG);

       	Context context = appContext;
       	Locale CLocale = null;
		try {
	        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	        Locale configLocale = getConfigLocale(str);
			lang = configLocale.getLanguage();
			country = configLocale.getCountry();

			String value1 = localSharedPreferences.getString("pref_language", null);
			String value2 = localSharedPreferences.getString("pref_country", null);

			// Each entry is seeded on its own, so a stored language with no stored country keeps
			// the language and takes the configuration's country.
			if (value1 == null){
				localSharedPreferences.edit().putString("pref_language", lang).commit();
			} else {
				lang = value1;
			}

			if (value2 == null){
				localSharedPreferences.edit().putString("pref_country", country).commit();
			} else {
				country = value2;
			}

			// Unsupported languages fall back to English
			if(!isSupportedLanguage(lang)){
				lang = "en";
				localSharedPreferences.edit().putString("pref_language", lang).commit();
			}

			// An empty country, as from a language-only configuration locale, gives a locale with
			// no region.
			CLocale = new Locale(lang, country);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CLocale;

    }
}
