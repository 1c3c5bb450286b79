package com.torrenia.mobility.levmobility;

import android.provider.Settings;

import java.security.SecureRandom;

/**
 * The host's part of the app's start (robolectric.properties names it): a phone has an Android id
 * (Settings.Secure.ANDROID_ID, 16 hex digits) before any app starts, and Robolectric's phone has
 * none, so the phone gets one before the manifest's Application class runs its onCreate. A phone
 * also starts each app in a new process, where FileProvider has read no folders yet; Robolectric
 * keeps its static cache from the test before, whose app had other folders.
 */
public class PhoneApplication extends Lev_ThisApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
